/*
 * Enumeration of three levels, RED, AMBER and GREEN, in that order.
 */
package com.av.adblocker.ui.dashboard

enum class BaseState {
    RED,
    AMBER,
    GREEN
}
