/*
 * Defines a navigation target as read-only route and destination strings.
 */
package com.av.adblocker.ui.compose.navigation

interface AdBlockNavigation {
    val route: String
    val destination: String
}
