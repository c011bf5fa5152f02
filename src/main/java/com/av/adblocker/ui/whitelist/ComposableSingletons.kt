/*
 * Holds composable lambdas as single shared instances: one renders AllowListScreen with fixed
 * arguments, the other two draw an Add icon, with and without a content description.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

object ComposableSingletons {
    object AllowListScreenKt {
        /**
         * Calls AllowListScreen with false, 1, empty lists and callbacks that do nothing.
         */
        internal val lambda_1809230780: @Composable () -> Unit = @Composable {
            AllowListScreen(
                false,
                1,
                {},
                {},
                emptyList(),
                emptyList(),
                {},
                { _, _, _ -> },
                {},
                {}
            )
        }

        internal val lambda_749446424: @Composable () -> Unit = @Composable {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = null
            )
        }

        /**
         * The content description lets accessibility services announce the button.
         */
        internal val lambda738506778: @Composable () -> Unit = @Composable {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "Add domain to whitelist button"
            )
        }
    }
}
