/*
 * Keeps the paywall screen's state in one Compose-observable value that is replaced, never changed
 * in place, so readers recompose on each change. The login flag is set once at construction from
 * the stored email, and the price is filled in later through getPrice.
 */
package com.av.adblocker.ui.paywall

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.ts.sscore.UserAccount
import com.ts.sscore.UserDetails

import javax.inject.Inject

class PaywallViewModel @Inject constructor() : ViewModel() {

    /**
     * Every change swaps in a new copy of UiState, and only this class can assign it.
     */
    var uiState by mutableStateOf(UiState())
        private set

    init {
        hideOrSetVisibleLoginText()
    }

    fun getPrice(price: String) {
        uiState = uiState.copy(subscriptionPrice = price)
    }

    data class UiState(
        val isSupportInAppPurchase: Boolean = false,
        val isUserAccountFreeScan: Boolean = UserAccount.isFreeScan,
        val isUserLogin: Boolean = false, val subscriptionPrice: String = ""
    )

    private fun hideOrSetVisibleLoginText() {
        val userEmail = UserDetails.emailAddress
        /**
         * An address containing this domain counts as logged out, and any other address, including
         * an empty one, counts as logged in.
         */
        if (userEmail.contains("@placeholder-accounts.example")) {
            uiState = uiState.copy(isUserLogin = false)
        } else {
            uiState = uiState.copy(isUserLogin = true)
        }
    }

}
