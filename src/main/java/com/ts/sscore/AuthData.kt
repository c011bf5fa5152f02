/*
 * Mutable holder that pairs an email address with a password.
 */
package com.ts.sscore

data class AuthData(var email: String, var password: String)
