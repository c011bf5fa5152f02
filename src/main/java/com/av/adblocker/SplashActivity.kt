/*
 * Shows an animated splash screen and then opens the login or main screen, unless the launch
 * extras send the user to a web page instead. onCreate runs the extras handler first, which stores
 * the notification id, target URL or screen in NotificationsHelper. A URL launch opens the browser
 * and finishes the activity. Otherwise the splash is composed and a coroutine picks the next
 * activity after a 3-second wait.
 */
package com.av.adblocker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateTextUnitAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.notification.NotificationsHelper
import com.av.adblocker.ui.login.LoginActivity
import com.av.adblocker.ui.shared.LanguageSetupHelper
import com.quavero.utilizr.UrlUtil
import com.ts.sscore.DeliveryApiRequests
import dagger.hilt.android.AndroidEntryPoint
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SplashActivity : ComponentActivity() {

    /**
     * Applies the saved app language once the base context is attached, so resources resolve in it
     * before onCreate; onStart applies it again with the flag set to true.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        LanguageSetupHelper.setAppLangAtStartup(resources, false)
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // A true result means a URL was already opened, so the activity closes without drawing the
        // splash or starting another screen.
        if(intent.extras!=null && shouldQuitAfterHandlingExtras())
        {
            finish()
            return
        }
        setContent {
            SplashScreen()
        }


        // Login state picks the target: logged-out users reach LoginActivity after 3000 ms, while
        // logged-in users first trigger the app's initial API requests and then wait the same 3000
        // ms before MainActivity.
        lifecycleScope.launch(Dispatchers.Default) {
                if (!MySettings.isLoggedIn()) {
                    delay(3000)
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                } else {
                    App.initialApiRequests()
                    delay(3000)
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                }
        }
    }

    override fun onStart() {
        super.onStart()
        LanguageSetupHelper.setAppLangAtStartup(resources, true)
    }

    /**
     * Returns true only when a non-empty open_url was handled; deliveryFid is read first so the
     * click report can use it, and open_app just records a pending screen and returns false.
     */
    private fun shouldQuitAfterHandlingExtras(): Boolean {
        for (key in intent.extras!!.keySet()) Log.d(
            "SplashActivity",
            "Key: " + key + " Value: " + intent.extras!![key]
        )
        val fid = intent.extras!!.getString("deliveryFid")
        if (fid != null && fid.isNotEmpty()) {
            NotificationsHelper.fid = fid
        }
        val url = intent.extras!!.getString("open_url")
        if (url != null && url.isNotEmpty()) {
            NotificationsHelper.pendingUrlOrScreen = url
            // The auto-login token goes only to the brand's own site, never to another host.
            val host = Uri.parse(url).host ?: ""
            val siteHost = Brand.instance.brandUrl + ".com"
        if (MySettings.autoLoginToken.isNotEmpty() && (host == siteHost || host.endsWith(".$siteHost"))) {
                // Joins with "&" when the URL already has a query, otherwise starts one with "?".
                if(NotificationsHelper.pendingUrlOrScreen.contains("?"))
                    NotificationsHelper.pendingUrlOrScreen =
                        NotificationsHelper.pendingUrlOrScreen + "&logintoken=" + MySettings.autoLoginToken
                else
                    NotificationsHelper.pendingUrlOrScreen =
                        NotificationsHelper.pendingUrlOrScreen + "?logintoken=" + MySettings.autoLoginToken
            }
            // Browser errors are only logged, so the click is still reported and the fid cleared.
            try {
                UrlUtil.openUrlInBrowser(this, NotificationsHelper.pendingUrlOrScreen)
            }catch (e: java.lang.Exception) {
                Log.e("MainActivity", e.message ?: "")
            }
            DeliveryApiRequests.instance.sendClicked(NotificationsHelper.fid)
            NotificationsHelper.fid = ""
            return true
        }
         val app = intent.extras!!.getString("open_app")
         if (app != null && app.isNotEmpty()) {
            NotificationsHelper.pendingAction = "open_app"
         NotificationsHelper.pendingUrlOrScreen = app
        }
        return false //open main app
    }

}

@Preview
@Composable
fun SplashScreen(){

    var fontSize: TextUnit by remember { mutableStateOf(1.sp) }
    val animatedFontSize = animateTextUnitAsState(
        targetValue = fontSize,
        animationSpec = tween(
            durationMillis = 1500, easing = LinearEasing
        )
    )

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // Moving the target off its initial 1.sp starts the animation, growing both lines linearly
        // to 31 sp over 1500 ms; later recompositions set the same value and do not restart it.
        fontSize = 31.sp

        Text(text = "Ai", fontSize = animatedFontSize.value)
        Text(text = "Block", fontSize = animatedFontSize.value)

    }
}
