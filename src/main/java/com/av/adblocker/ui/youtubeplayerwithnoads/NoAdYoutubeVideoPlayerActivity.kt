/*
 * Plays a YouTube video that was shared into the app as plain text, in an embedded player that
 * starts full screen. The launching intent (onCreate) and later shares (onNewIntent) take the same
 * route: the text is parsed into an 11-character video id, login and subscription are checked, and
 * then the player is either initialized or told to load the new id. Initialization is
 * asynchronous: youTubePlayer stays null until the listener's onReady, and videoIdToPlayWhenReady
 * carries the id to play at that point. Every parse or permission failure ends in an indefinite
 * snackbar whose Close action finishes the activity. Orientation changes switch full screen, the
 * fullscreen button and the system bars together.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.google.android.material.snackbar.Snackbar
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import com.quavero.utilizr.GetText.L
import com.ts.sscore.UserAccount
import java.net.MalformedURLException
import java.net.URL

const val TAG = "NoAdYoutubeVideoPlayer"

class NoAdYoutubeVideoPlayerActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate after setContentView; any access before that throws.
     */
    lateinit var youTubePlayerView: YouTubePlayerView

    /**
     * Non-null only after onReady, which is what lets onNewIntent call loadVideo directly instead
     * of initializing.
     */
    var youTubePlayer: YouTubePlayer? = null
    /**
     * Set when initialization starts, so a non-null value while youTubePlayer is null means the
     * player is still loading. If share A starts initialization and share B arrives before
     * onReady, this becomes B's id and onReady plays B.
     */
    private var videoIdToPlayWhenReady: String? = null
    /**
     * Built in onReady, so it is null before then and callers reach it with ?.
     */
    var defaultPlayerUiController: DefaultPlayerUiController? = null
    lateinit var youtubePlayerViewCircularProgressBar: ProgressBar
    /**
     * Keeps the last snackbar shown so that a later allowed share can dismiss it.
     */
    var snackBar: Snackbar? = null

    /**
     * In the checks below, allowedToPlay true always comes with a null message and false always
     * with a message.
     */
    data class PlayPermissionCheckResult(val allowedToPlay: Boolean, val errorMessage: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * The layout must be set before findViewById and the toolbar setup can find their views.
         */
        setContentView(R.layout.activity_no_ad_youtube_video_player)
        setupToolbarAtTheTop()

        youTubePlayerView = findViewById(R.id.youtube_player_view)
        youtubePlayerViewCircularProgressBar = findViewById(R.id.youtubePlayerCircularProgressBar)
        /**
         * The spinner shows while the shared text is handled and is hidden on failure or in
         * onReady.
         */
        youtubePlayerViewCircularProgressBar.visibility = View.VISIBLE
        extractUrlForFirstVideoReceivedAndSendItForPlaying()
    }

    /**
     * Handles a share that reaches this existing instance; it reads newIntent because the
     * activity's intent property still holds the launching intent.
     */
    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)

        when(newIntent.action) {
            Intent.ACTION_SEND -> {
                if ("text/plain" == newIntent.type) {
                    try {
                        // Throws IllegalArgumentException for missing or unusable text, caught
                        // below so its message reaches the snackbar.
                        val youtubeVideoId: String = getYoutubeVideoIdFromUrl(newIntent.getStringExtra(Intent.EXTRA_TEXT))
                        val playPermissionCheckResult: PlayPermissionCheckResult = checkUserIsAllowedToPlayVideo(youtubeVideoId)
                        val isAllowedToPlayVideo: Boolean = playPermissionCheckResult.allowedToPlay
                        val errorMessage = playPermissionCheckResult.errorMessage

                        if (isAllowedToPlayVideo) {
                            // Clears an error left over from an earlier rejected share.
                            if (snackBar?.isShown == true) snackBar?.dismiss()
                            // youTubePlayer is set only in onReady; while it is null the full
                            // setup runs once, and a later video waits for onReady.
                            if (youTubePlayer == null) {
                                youtubePlayerViewCircularProgressBar.visibility = View.VISIBLE
                                if (videoIdToPlayWhenReady == null) initializePlayerAndPlayVideoForFirstTime(youtubeVideoId)
                                else videoIdToPlayWhenReady = youtubeVideoId
                            }
                            else {
                                // Plays from 0 seconds and re-enters full screen in case the user
                                // had left it.
                                youTubePlayer?.loadVideo(youtubeVideoId, 0.0f)
                                if (!youTubePlayerView.isFullScreen()) youTubePlayerView.enterFullScreen()
                            }
                            // Returning here skips the generic unrecognized-data snackbar at the
                            // end.
                            return
                        }
                        else {
                            youtubePlayerViewCircularProgressBar.visibility = View.GONE
                            errorMessage?.let { showSnackBar(it) }
                        }
                    }
                    catch (exception: IllegalArgumentException) {
                        exception.message?.let {
                            showSnackBar(it)
                        }
                    }
                    // Prevents a specific error from being followed by the generic message.
                    return
                }
            }
            else -> {}
        }
        // Reached for any action other than ACTION_SEND, or any type other than text/plain, and
        // shows the default message.
        showSnackBar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button shows the close icon set in setupToolbarAtTheTop and ends the player
            // screen.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // In landscape the player fills the screen and the fullscreen button is hidden; rotating
        // back to portrait exits full screen, shows the button and restores the bars. Other
        // orientation values change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            youTubePlayerView.enterFullScreen()
            defaultPlayerUiController?.showFullscreenButton(false)
            hideSystemBars()
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            youTubePlayerView.exitFullScreen()
            defaultPlayerUiController?.showFullscreenButton(true)
            restoreSystemBars()
        }
    }

    /**
     * Login is checked before subscription, and the first failing check supplies the message.
     */
    private fun checkUserIsAllowedToPlayVideo(videoId: String): PlayPermissionCheckResult {
        // This one video may be played without logging in or a subscription
        if (videoId != "vS5spz5b-80") {
            if (!MySettings.isLoggedIn()) return PlayPermissionCheckResult(false, L.t("To use this feature, please make sure you are logged on to Total Adblock"))
            if (!canUseAdblock(
                    UserAccount
                )
            ) return PlayPermissionCheckResult(false, L.t("An active Total Adblock subscription is required to use this feature"))
        }
        return PlayPermissionCheckResult(true, null)
    }

    /**
     * Follows the same branches as onNewIntent, but always initializes the player because none
     * exists yet, and also hides the spinner when sharing fails.
     */
    private fun extractUrlForFirstVideoReceivedAndSendItForPlaying() {
        when(intent?.action) {
            Intent.ACTION_SEND -> {
                if ("text/plain" == intent.type) {
                    try {
                        val youtubeVideoId: String = getYoutubeVideoIdFromUrl(intent.getStringExtra(Intent.EXTRA_TEXT))
                        val playPermissionCheckResult: PlayPermissionCheckResult = checkUserIsAllowedToPlayVideo(youtubeVideoId)
                        val isAllowedToPlayVideo: Boolean = playPermissionCheckResult.allowedToPlay
                        val errorMessage = playPermissionCheckResult.errorMessage

                        if (isAllowedToPlayVideo) initializePlayerAndPlayVideoForFirstTime(youtubeVideoId)
                        else {
                            youtubePlayerViewCircularProgressBar.visibility = View.GONE
                            errorMessage?.let { showSnackBar(it) }
                        }
                    }
                    catch (exception: IllegalArgumentException) {
                        exception.message?.let {
                            showSnackBar(it)
                            youtubePlayerViewCircularProgressBar.visibility = View.GONE
                        }
                    }

                    return
                }
            }
            else -> {}
        }
        // Reached when the activity was opened without a plain-text share.
        showSnackBar()
        youtubePlayerViewCircularProgressBar.visibility = View.GONE
    }

    /**
     * The id is recorded first so a share arriving before onReady can replace it. The view is
     * registered as a lifecycle observer so it receives this activity's lifecycle events.
     */
    private fun initializePlayerAndPlayVideoForFirstTime(youTubeVideoId: String) {
        videoIdToPlayWhenReady = youTubeVideoId
        lifecycle.addObserver(youTubePlayerView)
        setupFullScreenListener()
        val youTubePlayerListener = setupYouTubePlayerListener(youTubeVideoId)
        // controls(0) turns off the IFrame's own controls, which the DefaultPlayerUiController set
        // up in onReady replaces.
        val playerOptions = IFramePlayerOptions.Builder().controls(0).rel(0).build()
        youTubePlayerView.initialize(youTubePlayerListener, playerOptions)
        youTubePlayerView.enterFullScreen()
        // Bars are hidden here only if the activity already starts in landscape; later rotations
        // go through onConfigurationChanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemBars()
        }
    }

    private fun setupYouTubePlayerListener(youTubeVideoId: String): YouTubePlayerListener {
        return object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@NoAdYoutubeVideoPlayerActivity.youTubePlayer = youTubePlayer
                setupDefaultPlayerUiController(youTubePlayer)
                // loadOrCueVideo plays when the lifecycle is resumed and only cues the video
                // otherwise. The latest shared id wins over the one captured when the listener was
                // built.
                youTubePlayer.loadOrCueVideo(
                    lifecycle,
                    videoIdToPlayWhenReady ?: youTubeVideoId,
                    0f
                )
                youtubePlayerViewCircularProgressBar.visibility = View.GONE
            }
        }
    }

    /**
     * The YouTube button is always hidden. The fullscreen button follows the current orientation,
     * matching onConfigurationChanged.
     */
    private fun setupDefaultPlayerUiController(youTubePlayer: YouTubePlayer) {
        defaultPlayerUiController = DefaultPlayerUiController(
            youTubePlayerView,
            youTubePlayer
        ).also { defaultPlayerUiController ->
            defaultPlayerUiController.showYouTubeButton(false)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                defaultPlayerUiController.showFullscreenButton(false)
            else defaultPlayerUiController.showFullscreenButton(true)
        }
        // The !! holds because the field was assigned just above.
        youTubePlayerView.setCustomPlayerUi(defaultPlayerUiController!!.rootView)
    }

    private fun setupFullScreenListener() {
        youTubePlayerView.let { youTubePlayerView ->
            youTubePlayerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {
                // The action bar is hidden while the player is full screen. On exit it comes back
                // together with the fullscreen button.
                override fun onYouTubePlayerEnterFullScreen() {
                    supportActionBar?.hide()
                }

                override fun onYouTubePlayerExitFullScreen() {
                    supportActionBar?.show()
                    defaultPlayerUiController?.showFullscreenButton(true)
                }
            })
        }
    }

    private fun getYoutubeVideoIdFromUrlOld(youtubeUrl: String?): String {
        if (youtubeUrl == null) throw IllegalArgumentException(
            L.t(
                "Data received for playing YouTube video without ads is invalid"
            )
        )
        if (!youtubeUrl.contains("https://youtu.be/") && !youtubeUrl.contains("youtube.com/shorts")) throw IllegalArgumentException(
            L.t(
                "Data received for playing YouTube video without ads is invalid"
            )
        )
        val noSlash = "invalidyoutubeurl"
        val youTubeVideoId = youtubeUrl.substringAfterLast("/", noSlash)
        if (youTubeVideoId == noSlash) throw IllegalArgumentException(
            L.t(
                "Data received for playing YouTube video without ads is invalid"
            )
        )
        val cleanYouTubeVideoId = youTubeVideoId
            .split("?")
            .firstOrNull() ?: noSlash
        if(cleanYouTubeVideoId.length != 11) throw IllegalArgumentException(L.t("Invalid Youtube video id received"))
        return cleanYouTubeVideoId
    }

    private fun getYoutubeVideoIdFromUrl(youtubeUrl: String?): String {
        if (youtubeUrl == null) throw IllegalArgumentException(L.t(
            "Data received for playing YouTube video without ads is invalid"))
        var cleanYouTubeVideoId = ""
        var errorMessage = ""
        fun tryToFindVideoIdFromPath(url: URL, youtubeUrl: String): String {
            val path = url.path
            cleanYouTubeVideoId = path.substringAfterLast("/", "invalidyoutubeurl")
            if (cleanYouTubeVideoId == "invalidyoutubeurl") {
                errorMessage = L.t("Data received for playing YouTube video without ads is invalid")
                Log.w("NoAdYoutubeVideoPlayer", "App failed to handle this url: $youtubeUrl. Error to be shown to user: $errorMessage")
                throw IllegalArgumentException(errorMessage)
            }
            return cleanYouTubeVideoId
        }
        try {
            val url = URL(youtubeUrl)
            if (url.host.contains("youtube.com") || url.host.contains("youtu.be")) {
                val params = url.query
                if (params != null) {
                    // A key without "=" maps to an empty string. With duplicate keys, associate
                    // keeps the last value, so "v=a&v=b" yields "b".
                    val paramsMap = params.split("&").associate {
                        val parts = it.split("=")
                        parts[0] to parts.getOrElse(1) { "" }
                    }
                    if (paramsMap.keys.contains("v")) {
                        cleanYouTubeVideoId = paramsMap["v"]!!
                    }
                    else {
                        cleanYouTubeVideoId = tryToFindVideoIdFromPath(url, youtubeUrl)
                    }
                }
                else {
                    cleanYouTubeVideoId = tryToFindVideoIdFromPath(url, youtubeUrl)
                }
            }
            else {
                errorMessage = L.t("Data received for playing YouTube video without ads is invalid")
                Log.w("NoAdYoutubeVideoPlayer", "App failed to handle this url: $youtubeUrl. Error to be shown to user: $errorMessage")
                // This exception is not a MalformedURLException, so it leaves the try unchanged
                // rather than going through the catch below.
                throw IllegalArgumentException(errorMessage)
            }
        }
        catch (exception: MalformedURLException) {
            errorMessage = L.t("Data received for playing YouTube video without ads is invalid")
            Log.e("NoAdYoutubeVideoPlayer", "Malformed URL exception for URL: $youtubeUrl. More info ${exception.message}. Error to be shown to user: $errorMessage")
            throw IllegalArgumentException(errorMessage)
        }
        // Ids of any other length are rejected, including an empty v value or path segment.
        if (cleanYouTubeVideoId.length != 11) {
            errorMessage = L.t("Invalid Youtube video id received")
            Log.w("NoAdYoutubeVideoPlayer", "App failed to handle this url: $youtubeUrl. Error to be shown to user: $errorMessage")
            throw IllegalArgumentException(errorMessage)
        }
        return cleanYouTubeVideoId
    }

    private fun setupToolbarAtTheTop() {
        setSupportActionBar(findViewById(R.id.noAdYoutubeVideoPlayerActivityToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The close icon replaces the usual back arrow on the home button.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.close_ic)
        supportActionBar?.title = "Total Adblock"
    }

    private fun hideSystemBars() {
        // Without a window insets controller for the decor view, the bars are left as they are.
        val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView) ?: return
        // With this behavior a swipe shows the bars only briefly before they hide again.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun restoreSystemBars() {
        val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView) ?: return
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * The snackbar stays until acted on. Its Close action finishes the activity, so every error
     * path ends the player screen once closed.
     */
    private fun showSnackBar(
        message: String = L.t("Shared data type is unrecognized. Share a video from YouTube."),
        textSentFromOutsideSource: String? = null
    ) {
        snackBar = Snackbar.make(
            youTubePlayerView,
            message,
            Snackbar.LENGTH_INDEFINITE
        ).setAction(L.t("Close")) {
            finish()
        }.also { snackbar ->
            val textView = snackbar.view.findViewById<TextView>(
                R.id.snackbar_text
            )
            // Raises the line limit so long error text is not cut short.
            textView?.maxLines = 15
        }
        snackBar?.show()
        // The outside text is logged only when a caller passes it; otherwise only the message is
        // logged.
        textSentFromOutsideSource?.let {
            Log.d("NoAdYoutubeVideoPlayer", "$message | Text sent to the App from outside source: $it")
        } ?: Log.d("NoAdYoutubeVideoPlayer", message)
    }
}
