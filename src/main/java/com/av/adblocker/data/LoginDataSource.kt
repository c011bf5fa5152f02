/*
 * Login ignores both credentials and returns Success with a user whose id is a new random UUID;
 * anything thrown becomes an Error wrapping an IOException.
 */
package com.av.adblocker.data

import com.av.adblocker.data.model.LoggedInUser
import java.io.IOException
import java.util.UUID

class LoginDataSource {

    fun login(username: String, password: String): Result<LoggedInUser> {
        try {
            val fakeUser = LoggedInUser(UUID.randomUUID().toString(), "Jane Doe")
            return Result.Success(fakeUser)
        } catch (e: Throwable) {
            return Result.Error(IOException("Error logging in", e))
        }
    }

    fun logout() {
    }
}
