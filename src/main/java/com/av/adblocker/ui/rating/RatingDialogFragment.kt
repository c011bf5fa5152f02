package com.av.adblocker.ui.rating

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.ts.sscore.UserAccount

/**
 * Fragment form of the rating prompt, used by the legacy DashboardFragment. RatingScreen opens its
 * own dialog window, so this fragment has no view of its own: it hosts the composition in a
 * ComposeView laid over the activity's content, and removes it again when it is destroyed.
 */
class RatingDialogFragment : Fragment() {

    private var composeView: ComposeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        composeView = ComposeView(requireContext()).apply {
            setContent { RatingScreen(isTablet = false) }
        }
        requireActivity().findViewById<ViewGroup>(android.R.id.content).addView(composeView)
    }

    override fun onDestroy() {
        composeView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        composeView = null
        super.onDestroy()
    }

    companion object {
        // 12 hours between two prompts
        private const val MIN_MILLIS_BETWEEN_PROMPTS = 43_200_000L

        /**
         * Shows the prompt to a user who can use adblock, has not rated this version and was not
         * prompted in the last 12 hours (RatingScreen records each prompt). It may be called from
         * any thread; the fragment is added on the main thread.
         */
        fun decideAndShow(fragmentManager: FragmentManager, tag: String?) {
            if (MySettings.userThatRatedCurrentVersion.isNotEmpty()) return
            if (!canUseAdblock(UserAccount)) return
            if (System.currentTimeMillis() - MySettings.lastRatingPromptTime < MIN_MILLIS_BETWEEN_PROMPTS) return
            Handler(Looper.getMainLooper()).post {
                fragmentManager.beginTransaction()
                    .add(RatingDialogFragment(), tag)
                    .commitAllowingStateLoss()
            }
        }
    }
}
