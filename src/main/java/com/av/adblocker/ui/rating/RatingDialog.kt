/*
 * Shows a one-time star-rating dialog and, on submit, sends the user to a web page chosen by the
 * rating. RatingDialogRoute passes only the tablet flag from WindowInfo to RatingScreen, which
 * records the prompt time in MySettings and builds a three-part dialog: a header, a five-star bar
 * and a send button. The chosen rating and the dialog's visibility live in two remembered state
 * holders that the button's click handler reads and writes. Submitting with at least one star
 * stores the current user id in MySettings, opens a browser URL built from the rating, brand and
 * login token, and hides the dialog.
 */
package com.av.adblocker.ui.rating

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.av.adblocker.App
import com.av.adblocker.Brand
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.cardViewDarkColor
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorPositiveButtonBackground
import com.av.adblocker.ui.theme.darkGray
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallText
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.gowtham.ratingbar.RatingBar
import com.gowtham.ratingbar.RatingBarConfig
import com.gowtham.ratingbar.RatingBarStyle
import com.gowtham.ratingbar.StepSize
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.UrlUtil
import com.ts.sscore.UserDetails

/**
 * Entry point that forwards only the tablet flag; text sizes below are the only thing it changes.
 */
@Composable
fun RatingDialogRoute(windowInfo: WindowInfo) {
    RatingScreen(windowInfo.isTablet)
}

/**
 * Screen-relative sizing with weighted sections; the preview at the end of this file calls it
 * directly with isTablet = false.
 */
@Composable
fun RatingScreen(isTablet: Boolean) {

    // Starts true so the dialog shows on first composition; once set to false nothing here sets it
    // back, so the dialog stays gone for as long as this state is remembered.
    val showDialog = remember {
        mutableStateOf(true)
    }
    // Runs in the composable body, so the stored time is rewritten on every recomposition, not
    // only when the dialog first appears.
    MySettings.lastRatingPromptTime = System.currentTimeMillis()
    val configuration = LocalConfiguration.current

    val screenWidth = configuration.screenWidthDp
    val screenHeight = configuration.screenHeightDp
    // Example: a 400 x 800 dp screen gives a 360 x 400 dp dialog; toInt() truncates before
    // converting to dp.
    val dialogWidth = (screenWidth * .9).toInt().dp
    val dialogHeight = (screenHeight * .5).toInt().dp
    if (showDialog.value) {
        // Back press or tapping outside only hides the dialog; no rating or user id is stored on
        // that path.
        Dialog(onDismissRequest = { showDialog.value = false }) {
            Column(modifier = Modifier
                .width(dialogWidth)
                .height(dialogHeight)) {

                // Weights 3.5, 4 and 2.5 sum to 10, so at 400 dp tall the header gets 140 dp, the
                // stars 160 dp and the button area 100 dp.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(cardViewDarkColor)
                        .weight(3.5f),
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = L.t("How Would You Rate us ?"),
                        modifier = Modifier
                            .padding(
                                start = spacing_04,
                                top = spacing_02,
                                end = spacing_04
                            )
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                            textAlign = TextAlign.Center
                        )
                    )
                    Text(
                        text = L.t("Please take a moment to let us know how we're doing."),
                        modifier = Modifier
                            .padding(
                                start = spacing_05,
                                top = spacing_02,
                                end = spacing_05
                            )
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = if (isTablet) tabletSmallText else phoneSmallText,
                            textAlign = TextAlign.Center
                        )
                    )
                }
                // 0 means no star chosen yet; the send handler ignores clicks while it stays 0.
                val ratingState = remember {
                    mutableStateOf(0f)
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .weight(4F),
                    verticalArrangement = Arrangement.Center,
                ) {
                    // StepSize.ONE with five stars limits chosen values to whole numbers 1 to 5;
                    // only onValueChange updates the state, while onRatingChanged just logs.
                    RatingBar(
                        value = ratingState.value,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        config = RatingBarConfig()
                            .activeColor(colorPositiveButtonBackground)
                            .hideInactiveStars(false)
                            .inactiveColor(darkGray)
                            .inactiveBorderColor(darkGray)
                            .stepSize(StepSize.ONE)
                            .numStars(5)
                            .isIndicator(false)
                            .size(40.dp)
                            .padding(6.dp)
                            .style(RatingBarStyle.Normal),
                        onValueChange = {
                            ratingState.value = it
                        },
                        onRatingChanged = {
                            Log.d("TAG", "onRatingChanged: $it")
                        })
                }
                // Captured here because the click handler runs outside composition and cannot read
                // LocalContext itself.
                val ctx = LocalContext.current
                Box(
                    modifier = Modifier
                        .weight(2.5F)
                        .background(Color.White)
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Divider(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .fillMaxWidth()
                            .width(1.dp),
                        color = darkGray,
                        thickness = 1.dp
                    )

                    // Keyed on ctx so a new context yields a new handler; it reads the state
                    // holders at click time, so the latest rating is used even though the lambda
                    // is remembered.
                    val onClick = remember(ctx) {
                        fun() {
                            if (ratingState.value > 0) {
                                // Stored before the browser opens, so the user is marked as having
                                // rated even if the page fails to load.
                                MySettings.userThatRatedCurrentVersion =
                                    UserDetails.id
                                // Low ratings go to the help site, high ratings to the store or the feedback page
                                val trustPilotUrl = when {
                                    // Example: a rating of 3.0 or lower opens the help site with
                                    // the auto-login token appended.
                                    ratingState.value <= 3 -> "https://help.${Brand.instance.getBrandUrl()}.com/?logintoken=${MySettings.autoLoginToken}"

                                    // Ratings of 4 or 5 reach this branch; the literal string test
                                    // always holds, so the store rating page is chosen whenever
                                    // goToTrustPilotIfRat4Plus is anything other than exactly
                                    // "true", otherwise the else branch sends the rating as an
                                    // integer, e.g. 5.0 becomes rating=5.
                                    MySettings.goToTrustPilotIfRat4Plus != "true" &&
                                            !"totalcontentblockGalaxystore".contains("totaladblock") ->
                                        "https://apps.samsung.com/appquery/AppRating.as?appId=${App.instance.applicationContext.packageName}"

                                    else ->
                                        "https://my.${Brand.instance.getBrandUrl()}.com/how-are-we-doing?fromExt=false&rating=${ratingState.value.toInt()}&logintoken=${MySettings.autoLoginToken}"
                                }
                                // The URL is built from the rating, brand and login token at click
                                // time.
                                UrlUtil.openUrlInBrowser(ctx, trustPilotUrl)
                                // Hiding after opening the browser removes the Dialog from
                                // composition.
                                showDialog.value = false
                            }
                        }
                    }
                    // The button is always enabled; the handler itself checks that a rating was
                    // chosen.
                    ActionButton(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .defaultMinSize(minWidth = 140.dp),
                        buttonBackgroundColor = colorLightGreen,
                        onActionClick = onClick,
                        label = L.t("Send Rating"),
                        buttonStyle = MaterialTheme.typography.button.copy(
                            color = Color.White,
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                            fontWeight = FontWeight.Medium
                        )
                    )
                }
            }
        }
    }
}

/**
 * Builds a view intent for the store listing of this app's package and first tries it restricted
 * to the store app's package.
 */
private fun openAppListingOnPlayStore(context: Context) {
    val marketIntent = Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("https://play.google.com/store/apps/details?id=${App.instance.applicationContext.packageName}"))
    // If no activity handles the package-restricted intent, the same URL is retried without the
    // package so any browser can open it; a failure there is not caught.
    try {
        context.startActivity(Intent(marketIntent).setPackage("com.android.vending"))
    } catch (exception: ActivityNotFoundException) {
        context.startActivity(marketIntent)
    }
}

/**
 * Renders the phone layout for preview; composing it also runs the MySettings assignment in
 * RatingScreen.
 */
@Preview
@Composable
private fun PreviewRatingDialog() {
    AdBlockerTheme {
        RatingScreen(isTablet = false)
    }
}
