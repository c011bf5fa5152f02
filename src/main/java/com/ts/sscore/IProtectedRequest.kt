/*
 * The type parameter only binds each request to its response type.
 */
package com.ts.sscore

interface IProtectedRequest<TResponse> {
    val endpoint: String
    val method: Int
}
