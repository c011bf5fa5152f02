/*
 * Holds either a value or an Exception; toString prints whichever is wrapped, and Error fits any
 * Result type through Nothing.
 */
package com.av.adblocker.data

sealed class Result<out T : Any> {

    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
