/*
 * Sealed contract for permission sets; every implementer lives in this module.
 */
package com.quavero.utilizr

sealed interface AppPermissible {

    val permissions: Set<String>
}
