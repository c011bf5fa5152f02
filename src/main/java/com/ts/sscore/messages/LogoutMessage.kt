package com.ts.sscore.messages

/**
 * Published when the account API refuses the session (an auth failure), with the error text.
 */
data class LogoutMessage(val message: String)
