/*
 * Models the dashboard protection state: stopped, started with or without HTTPS filtering, or
 * error and transition states that remember a base state.
 */
package com.av.adblocker.ui.dashboard

sealed class ProtectionStatus {
    object Stopped : ProtectionStatus()
    data class Error(val errorMessage: String, val baseState: BaseState) : ProtectionStatus()
    data class InTransition(val baseState: BaseState) : ProtectionStatus()
    data class Started(val httpsFilteringAlsoEnabled: Boolean) : ProtectionStatus()
}
