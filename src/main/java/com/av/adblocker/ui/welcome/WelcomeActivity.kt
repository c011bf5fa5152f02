package com.av.adblocker.ui.welcome

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.ui.compose.component.common.rememberWindowInfo
import com.av.adblocker.ui.paywall.PaywallActivity
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.welcome.navigation.WelcomeMainDestination
import com.av.adblocker.ui.welcome.navigation.WelcomeNavHost
import com.av.adblocker.ui.welcome.navigation.rememberWelcomeDestination
import dagger.hilt.android.AndroidEntryPoint

/**
 * Onboarding opened by the blocker dashboard until the welcome has been seen: the welcome page,
 * then the setup page when Samsung Internet is installed.
 */
@AndroidEntryPoint
class WelcomeActivity : Hilt_WelcomeActivity() {

    private val navigateToPayWall: () -> Unit = {
        startActivity(Intent(this, PaywallActivity::class.java))
    }

    private val finishActivity: () -> Unit = { finish() }

    // Leaving the setup page through one of its choices completes the welcome, as finishing the
    // welcome page does, so the dashboard stops opening it. Home is the MainActivity below, which
    // stays behind a browser the choice opened.
    private val navigateToHome: () -> Unit = {
        MySettings.userHasSeenWelcomeSplash = true
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AdBlockerTheme {
                WelcomeNavHost(
                    state = rememberWelcomeDestination(),
                    modifier = Modifier,
                    startDestination = WelcomeMainDestination.route,
                    navigateToPayWall = navigateToPayWall,
                    finishActivity = finishActivity,
                    windowInfo = rememberWindowInfo(),
                    navigateToHome = navigateToHome
                )
            }
        }
    }
}
