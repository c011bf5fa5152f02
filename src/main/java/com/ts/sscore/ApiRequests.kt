package com.ts.sscore

/**
 * True only for the four login request types, which carry a password, token or encrypted payload.
 */
internal fun <T> IProtectedRequest<T>.isSensitive() =
        this is AuthRequest
                || this is AuthEncryptedRequest
                || this is AuthWithTokenRequest
                || this is AuthWithWebTokenRequest
