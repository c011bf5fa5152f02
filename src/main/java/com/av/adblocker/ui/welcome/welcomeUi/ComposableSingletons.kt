/*
 * Holds fixed-state composable lambdas that each call WelcomePageScreen with preset flags and
 * empty callbacks, so the screen can render without any real actions wired in.
 */
package com.av.adblocker.ui.welcome.welcomeUi

import androidx.compose.runtime.Composable

/**
 * Composable lambdas that render the welcome page in fixed states with no-op callbacks.
 */
object ComposableSingletons {
    internal val welcomePageScreenFalseFalse: @Composable () -> Unit = {
        WelcomePageScreen(false, false, {}, {}, {}, {}, {})
    }

    internal val welcomePageScreenFalseTrue: @Composable () -> Unit = {
        WelcomePageScreen(false, true, {}, {}, {}, {}, {})
    }

    internal val welcomePageScreenTrueTrue: @Composable () -> Unit = {
        WelcomePageScreen(true, true, {}, {}, {}, {}, {})
    }

    /**
     * Same arguments as welcomePageScreenFalseFalse, so both lambdas render an identical state.
     */
    internal val welcomePageScreenFalseFalse0: @Composable () -> Unit = {
        WelcomePageScreen(false, false, {}, {}, {}, {}, {})
    }
}
