/*
 * Builds the setup screen of the welcome flow, which guides the user to switch on the brand's
 * content blocker in a browser. SetUpRoute reads the window class and takes enable and disable
 * callbacks from WelcomeViewModel. It passes them, along with the navigation callbacks, to
 * SetUpScreen. SetUpScreen picks one of three layouts (phone, tablet landscape, tablet portrait)
 * and builds each from the same private pieces: a close button, a title, two illustrated
 * instructions, two tappable browser cards and a Done button. Every piece takes the isTablet and
 * isTabletLandScape flags and sets its sizes and spacing from them, so the flags must match the
 * layout branch that calls it.
 */
package com.av.adblocker.ui.welcome.setupUi

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torlanex.lite.sdk.commons.BrowserUtils
import com.av.adblocker.Brand
import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.CloseImage
import com.av.adblocker.ui.compose.component.common.HtmlText
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkBlackText
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorVeryLightGreen
import com.av.adblocker.ui.theme.darkerGray
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.spacing_00
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.strokeGray
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.ui.welcome.WelcomeViewModel
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.UrlUtil

/**
 * Entry point that turns the WindowInfo into the two layout flags and wraps the view model methods
 * as callbacks. isTabletLandScape can only be true when tablet is true, so a phone held in
 * landscape still gets the phone layout.
 */
@Composable
fun SetUpRoute(
    welcomeViewModel: WelcomeViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    finishActivity: () -> Unit,
    navigateToHome: () -> Unit
) {
    val isTabletLandScape = windowInfo.isTablet() && windowInfo.isLandscape()
    val tablet = windowInfo.isTablet()
    // Each bound reference is remembered per view-model instance, so recompositions pass the same
    // callback objects down. The remember blocks keyed on them in InlineActionButton and BoxMenu
    // then keep their click lambdas instead of rebuilding them.
    val disableClick = remember(welcomeViewModel) { welcomeViewModel::disableButton }

    SetUpScreen(
        isTabletLandScape = isTabletLandScape,
        isTablet = tablet,
        finishActivity = finishActivity,
        navigateToHome = navigateToHome,
        enableClick = remember(welcomeViewModel) { welcomeViewModel::enableButton },
        disableClick = disableClick
    )
}

/**
 * Stateless layout that takes all behaviour as callbacks, which lets the preview below call it
 * with empty lambdas. The phone check comes first, so the final else branch runs only for a tablet
 * in portrait.
 */
@Composable
fun SetUpScreen(
    isTabletLandScape: Boolean,
    isTablet: Boolean,
    finishActivity: () -> Unit,
    navigateToHome: () -> Unit,
    enableClick: () -> Unit,
    disableClick: () -> Unit
) {
    AdblockBackground(
        color = Color.White
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The background drawable is stretched with FillBounds to fill the whole Box whatever
            // its aspect ratio, and everything declared after it in this Box is drawn on top of
            // it.
            Image(
                painter = painterResource(id = R.drawable.ic_background_4x),
                contentDescription = "Brand logo",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )

            // Phone layout: every child receives isTablet = false, and isTabletLandScape is also
            // false here because SetUpRoute derives it from isTablet.
            if (!isTablet) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The column stops 64.dp short of the bottom edge. The Done button below sits
                    // outside this column and is aligned to the bottom centre of the enclosing Box
                    // instead.
                    Column(
                        modifier = Modifier
                            .padding(start = 30.dp, end = 30.dp, bottom = 64.dp)
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Close Button
                        InnerCloseImage(onClose = finishActivity)

                        // Title Text
                        TitleText(isTablet = false, isTabletLandScape = isTabletLandScape)

                        // Content Column
                        SettingsGuidanceContent(
                            modifier = Modifier,
                            isTablet = false,
                            isTabletLandScape = isTabletLandScape
                        )

                        // Box Menu
                        BoxMenu(
                            isTablet = false, isTabletLandScape = isTabletLandScape,
                            navigateToHome = navigateToHome, enableClick = enableClick
                        )
                    }

                    // Done Button
                    InlineActionButton(
                        modifier = Modifier
                            .padding(top = 32.dp, bottom = 16.dp)
                            .align(Alignment.BottomCenter)
                            .defaultMinSize(minWidth = 250.dp, minHeight = 50.dp),
                        isTablet = false,
                        navigateToHome = navigateToHome,
                        enableClick = enableClick,
                        disableClick = disableClick
                    )
                }
            } else if (isTabletLandScape) {
                // Tablet landscape: the close button takes a full-width strip at the top, then a
                // row splits the rest of the screen into two halves.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Close Button
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
                        InnerCloseImage(onClose = finishActivity)
                    }

                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Title and guidance on the left, browser options on the right
                        val height = with(LocalDensity.current) { LocalContext.current.resources.displayMetrics.heightPixels.toDp() }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = height * 0.1f),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {

                            // Both halves use weight(1f), so each gets half of the row width
                            // whatever its content measures.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The pixel width is converted to dp for the start inset below. For
                                // example, 2560 px at density 2 gives 2560 * 0.035 / 2 = 44.8.dp.
                                val width = LocalContext.current.resources.displayMetrics.widthPixels
                                val density = LocalDensity.current

                                // provide some spacing at the left of the screen
                                Column(modifier = Modifier.padding(start = with(density) { (width * 0.035f).toDp() })) {

                                    // Title Text
                                    TitleText(isTablet = true, isTabletLandScape = true)

                                    // Fixed gap between the title and the instructions in this
                                    // layout; SettingsGuidanceContent adds its own spacing_07 top
                                    // padding on top of it.
                                    Spacer(modifier = Modifier.height(70.dp))

                                    // Content Column
                                    SettingsGuidanceContent(
                                        modifier = Modifier,
                                        isTablet = true,
                                        isTabletLandScape = true,
                                    )
                                }

                            }

                            // Right half: the browser cards, with the Done button 50.dp below
                            // them, both centred horizontally within this half.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {

                                // Box Menu
                                BoxMenu(
                                    isTablet = true,
                                    isTabletLandScape = true,
                                    navigateToHome = navigateToHome, enableClick = enableClick
                                )

                                // Done Button
                                InlineActionButton(
                                    modifier = Modifier
                                        .padding(top = 50.dp)
                                        .align(Alignment.CenterHorizontally)
                                        .defaultMinSize(minWidth = 250.dp, minHeight = 50.dp),
                                    isTablet = true,
                                    navigateToHome = navigateToHome,
                                    enableClick = enableClick,
                                    disableClick = disableClick
                                )


                            }
                        }
                    }
                }
            } else {
                // Tablet portrait: all pieces stack in one horizontally centred column, and the
                // Done button simply follows the cards instead of being pinned to the bottom.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    //Close Button
                    InnerCloseImage(onClose = finishActivity)

                    // Title Text
                    TitleText(isTablet = true, isTabletLandScape = false)

                    // Content Column
                    SettingsGuidanceContent(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        isTablet = true,
                        isTabletLandScape = false,
                    )

                    // Box Menu
                    BoxMenu(isTablet = true, isTabletLandScape = false, navigateToHome = navigateToHome, enableClick = enableClick)

                    // Done Button
                    InlineActionButton(
                        modifier = Modifier
                            .padding(top = 50.dp, bottom = 16.dp)
                            .align(Alignment.CenterHorizontally)
                            .defaultMinSize(minWidth = 250.dp, minHeight = 50.dp),
                        isTablet = true,
                        navigateToHome = navigateToHome,
                        enableClick = enableClick,
                        disableClick = disableClick
                    )
                }
            }
        }
    }
}

/**
 * Done button shared by the three layouts. A click runs disableClick, then navigateToHome, then
 * enableClick, in that order within the same handler. The lambda is remembered against the three
 * callbacks, so it is rebuilt only when one of them changes.
 */
@Composable
private fun InlineActionButton(
    modifier: Modifier,
    isTablet: Boolean,
    navigateToHome: () -> Unit,
    enableClick: () -> Unit,
    disableClick: () -> Unit
) {
    ActionButton(
        modifier = modifier,
        buttonBackgroundColor = colorLightGreen,
        onActionClick = remember(disableClick, navigateToHome, enableClick) {
            {
                disableClick()
                navigateToHome()
                enableClick()
            }
        },
        label = L.t("Done"),
        buttonStyle = MaterialTheme.typography.button.copy(
            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
            fontWeight = FontWeight.Medium
        )
    )
}

/**
 * Places CloseImage at the top end of a full-width box, so it keeps to that corner whatever
 * horizontal alignment the parent column uses.
 */
@Composable
private fun InnerCloseImage(onClose: () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
        CloseImage(finishActivity = onClose)
    }

}

@Composable
private fun TitleText(isTablet: Boolean, isTabletLandScape: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top spacing is 50.dp on tablet portrait, spacing_00 on tablet landscape and 32.dp on
        // phones.
        val topPadding = when {
            isTablet && !isTabletLandScape -> 50.dp
            isTabletLandScape -> spacing_00
            else -> 32.dp
        }

        // Only tablet portrait narrows the title, with 100.dp on each side; for example, an
        // 800.dp-wide column leaves 600.dp for the text.
        val lineStartEndPadding = when {
            isTablet && !isTabletLandScape -> 100.dp
            else -> 0.dp
        }

        // Both tablet layouts scale the line height from tabletLargeText: 1.2 times in portrait
        // and 1.1 times in landscape, so a 20.sp size would give 24.sp and 22.sp. On phones it
        // stays Unspecified and the style's default line height applies.
        val line = when {
            isTablet && !isTabletLandScape -> tabletLargeText * 1.2
            !isTabletLandScape -> TextUnit.Unspecified
            else -> tabletLargeText * 1.1
        }

        // The brand name fills the {0} placeholder. The text is left-aligned only on tablet
        // landscape and centred otherwise, while the composable itself is centred in its
        // full-width column.
        Text(
            text = L.t(
                "To use {0} in your browser follow these easy steps",
                Brand.instance.brandName
            ),
            modifier = Modifier
                .padding(
                    start = lineStartEndPadding,
                    top = topPadding,
                    end = lineStartEndPadding
                )
                .align(Alignment.CenterHorizontally),
            style = TextStyle(
                color = darkerGray,
                fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                fontWeight = FontWeight.Bold,
                textAlign = if (isTabletLandScape) TextAlign.Start else TextAlign.Center,
                lineHeight = line
            )
        )

    }

}

/**
 * Two icon-and-text instructions: one points to the browser settings and one to the blocker
 * switch. The caller's modifier is the base of both rows, which is how tablet portrait centres
 * them.
 */
@Composable
private fun SettingsGuidanceContent(
    modifier: Modifier,
    isTablet: Boolean,
    isTabletLandScape: Boolean
) {

    // Gap above the first instruction: 70.dp on tablet portrait, spacing_07 on tablet landscape,
    // 40.dp on phones.
    val contentTopPadding = when {
        isTablet && !isTabletLandScape -> 70.dp
        isTabletLandScape -> spacing_07
        else -> 40.dp
    }

    // Both rows share a 550.dp width, and the end padding is taken inside it, leaving 550.dp minus
    // spacing_05 for icon and text. A narrower parent still caps the width through its
    // constraints.
    val baseMod = modifier
        .width(550.dp)
        .padding(end = spacing_05)

    // Only the first row gets the layout-dependent top padding. The second row builds on baseMod
    // with a fixed 32.dp, so the gap between the two instructions is the same in every layout.
    val paddingMod = baseMod
        .padding(top = contentTopPadding)

    // The strings carry inline font and bold tags, which ImageText passes to HtmlText to render.
    ImageText(
        modifier = paddingMod,
        image = R.drawable.cog_ic,
        text = L.t("Tap <font color='#2C3035'><b>Settings</b></font> to setup your browser below"),
        isTablet
    )
    ImageText(
        modifier = baseMod
            .padding(top = 32.dp),
        image = R.drawable.green_slider_switch,
        text = L.t(
            "Switch on the <font color='#2C3035'><b>{0} Adblock content blocker</b></font> and come back to this screen!",
            Brand.instance.brandName
        ),
        isTablet
    )
}

/**
 * Two bordered, tappable cards, one per browser option. Each click calls enableClick first, then
 * opens its external target with the current Context, then navigates home.
 */
@Composable
private fun BoxMenu(
    isTablet: Boolean,
    isTabletLandScape: Boolean,
    navigateToHome: () -> Unit,
    enableClick: () -> Unit
) {

    val context = LocalContext.current
    // Target handed to UrlUtil.openUrlInBrowser when the second card is tapped.
    val openSamsungUrl = "https://vendor.example/full-android-app"

    // Gap above the first card: 50.dp on tablet portrait, none on tablet landscape, where the card
    // column already starts below the row's top padding, and 40.dp on phones.
    val topPadding = when {
        isTablet && !isTabletLandScape -> 50.dp
        isTabletLandScape -> 0.dp
        else -> 40.dp
    }

    // For Samsung

    Spacer(modifier = Modifier.padding(top = topPadding))
    // First card: white background, gray border, and a green second line styled as a label. Its
    // click lambda is keyed on context as well as the callbacks, so a new Context yields a new
    // lambda.
    BoxMenuImageWithText(
        image = R.drawable.samsung_ic,
        modifier = Modifier
            .clickable(onClick = remember(enableClick, context, navigateToHome) {
                {
                    enableClick()
                    BrowserUtils.openSamsungBlockingOptions(context)
                    navigateToHome()
                }
            })
            .background(Color.White),
        borderColor = strokeGray,
        columnModifier = Modifier.padding(start = 20.dp),
        text1 = L.t("Samsung Internet Browser"),
        text2 = L.t("SETTINGS"),
        text1Style = TextStyle(
            color = colorDarkBlackText,
            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
            fontWeight = FontWeight.Bold
        ),
        text2Style = TextStyle(
            color = colorLightGreen,
            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
            fontWeight = FontWeight.Bold
        ),
        imageSize = 40,
        isTablet = isTablet,
        isTabletLandScape = isTabletLandScape
    )

    // For Chrome
    Spacer(modifier = Modifier.padding(top = 32.dp))
    // Second card: tinted background, green border, and a normal-weight second line that inserts
    // the brand name.
    BoxMenuImageWithText(
        image = R.drawable.chrome_browser_dashboard_icon,
        modifier = Modifier
            .clickable(onClick = remember(enableClick, context, navigateToHome) {
                {
                    enableClick()
                    UrlUtil.openUrlInBrowser(context, openSamsungUrl)
                    navigateToHome()
                }
            })
            .background(
                colorVeryLightGreen
            ),
        borderColor = colorLightGreen,
        columnModifier = Modifier.padding(start = 20.dp),
        text1 = L.t("Looking for Chrome?"),
        text2 = L.t("Tap to download the full version of {0}", Brand.instance.brandName),
        text1Style = TextStyle(
            color = colorDarkBlackText,
            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
            fontWeight = FontWeight.Bold
        ),
        text2Style = TextStyle(
            color = colorLightBlackText,
            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
            fontWeight = FontWeight.Normal
        ),
        imageSize = 40,
        isTablet = isTablet,
        isTabletLandScape = isTabletLandScape

    )
}

/**
 * A drawable icon followed by HTML-formatted text, centred vertically against each other. The gap
 * between icon and text is spacing_06 on tablets and spacing_04 on phones.
 */
@Composable
private fun ImageText(modifier: Modifier, image: Int, text: String, isTablet: Boolean) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = image),
            contentDescription = "Image",
            modifier = Modifier.padding(start = spacing_00)
        )

        // Toggle the padding based on the tablet
        val padding = if (isTablet) spacing_06 else spacing_04
        HtmlText(
            html = text,
            modifier = Modifier.padding(start = padding),
            style = TextStyle(
                color = colorLightBlackText,
                fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText // Adjusting font size based on tablet state
            )
        )
    }
}

/**
 * Card of fixed 100.dp height with a 1.dp border rounded at 5.dp, holding an icon and two lines of
 * text. The caller's modifier comes first in the chain, so its click handling and background are
 * applied before the size and border added here.
 */
@Composable
private fun BoxMenuImageWithText(
    image: Int,
    modifier: Modifier = Modifier,
    borderColor: Color,
    columnModifier: Modifier,
    text1: String,
    text2: String,
    text1Style: TextStyle,
    text2Style: TextStyle,
    imageSize: Int,
    isTablet: Boolean,
    isTabletLandScape: Boolean
) {

    // Combine modifiers
    val combinedBoxMod = when {
        // Card width is 400.dp on tablet portrait, 380.dp on tablet landscape and the full
        // available width on phones; the height and border are the same in all three.
        !isTabletLandScape && isTablet -> modifier
            .width(400.dp)
            .height(100.dp)
            .border(
                border = BorderStroke(1.dp, borderColor),
                shape = RoundedCornerShape(5.dp)
            )
        isTabletLandScape -> modifier
            .width(380.dp)
            .height(100.dp)
            .border(
                border = BorderStroke(1.dp, borderColor),
                shape = RoundedCornerShape(5.dp)
            )
        else -> modifier
            .fillMaxWidth()
            .height(100.dp)
            .border(
                border = BorderStroke(1.dp, borderColor),
                shape = RoundedCornerShape(5.dp)
            )
    }

    Box(
        modifier = combinedBoxMod,
        contentAlignment = Alignment.TopStart
    ) {
        // The Row has no height of its own. The text column's fillMaxHeight stretches it to the
        // card's 100.dp, which lets the icon's CenterVertically and the column's Center
        // arrangement centre both within the card.
        Row(
            modifier = Modifier.padding(start = spacing_05, end = spacing_05),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Image
            Image(
                painter = painterResource(id = image),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(imageSize.dp),
                contentScale = ContentScale.Crop
            )
            // Texts
            Column(
                modifier = columnModifier
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = text1,
                    style = text1Style
                )

                Text(
                    text = text2,
                    style = text2Style
                )
            }
        }
    }
}

/**
 * Passes true for both flags, so the preview renders the tablet landscape branch with no-op
 * callbacks.
 */
@Preview
@Composable
private fun PreviewSetUpScreen() {
    AdBlockerTheme {
        SetUpScreen(true, true, { }, { }, { }, { })
    }
}
