/*
 * Offers helpers that hex-encode the SHA-256 digest of a string's bytes and resolve one URI
 * against another.
 */
package com.quavero.utilizr

import java.net.URI
import java.net.URISyntaxException
import java.security.MessageDigest

object Extensions {
    fun getHashSHA256(source:String) : String {
        val bytes = source.toByteArray()
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(bytes)
        var hasString = ""
        for (h in hash.indices) {
            // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64
            // characters.
            hasString += "%02x".format(hash[h])
        }
        return hasString
    }

    fun mergePaths(oldPath:String, newPath: String) : String {
        return try {
            URI(oldPath).resolve(newPath).toString()
        } catch (e: URISyntaxException) {
            // Malformed input returns oldPath unchanged.
            oldPath
        } catch (e: IllegalArgumentException) {
            oldPath
        }
    }
}
