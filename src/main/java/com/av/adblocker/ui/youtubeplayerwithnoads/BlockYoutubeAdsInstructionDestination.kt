/*
 * Registers the YouTube ad-blocking instructions screen in the navigation graph under its route.
 * It passes the window information and the back callback straight to
 * BlockYoutubeAdsInstructionsRoute.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object BlockYoutubeAdsInstructionDestination : AdBlockNavigation {

    override val destination: String = "block_youtube_ads_instructions_destination"
    override val route: String = "block_youtube_ads_instructions_route"

    /**
     * This is an extension declared inside the object, so callers need the object's members in
     * scope to call it on a NavGraphBuilder.
     */
    fun NavGraphBuilder.blockYoutubeAdsInstructionsGraph(
        windowInfo: WindowInfo,
        onBackPressed: () -> Unit,
    ) {
        composable(BlockYoutubeAdsInstructionDestination.route) {
            BlockYoutubeAdsInstructionsRoute(
                windowInfo = windowInfo,
                onBackPressed = onBackPressed
            )
        }
    }

}
