/*
 * Holds one stored composable lambda that calls SettingsScreen with fixed literal arguments, no-op
 * callbacks, empty lists and the number 1.
 */
package com.av.adblocker.ui.settings

import androidx.compose.runtime.Composable

object ComposableSingletons {

    object SettingsScreenKt {

        internal val lambda1234712490: @Composable () -> Unit = {
            SettingsScreen(false, true, "user@mail.example", {}, {}, {}, {}, emptyList(), emptyList(), {}, {}, {}, {}, {}, 1, {}, {}, {}, {})
        }
    }
}
