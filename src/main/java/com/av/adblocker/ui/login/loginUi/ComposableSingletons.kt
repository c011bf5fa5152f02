package com.av.adblocker.ui.login.loginUi

import androidx.compose.runtime.Composable
import com.av.adblocker.ui.login.LoginFormState

/**
 * The preview lambda is created once and shared by every caller.
 */
internal object ComposableSingletons {
    // LoginScreen with an empty form state and no-op callbacks
    val loginScreenPreview: @Composable () -> Unit = {
        LoginScreen(
            false, false, LoginFormState(),
            { _, _ -> }, { _, _ -> }, false,
            {},
            {},
            {}
        )
    }
}
