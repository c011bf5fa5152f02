/*
 * Renders a dashboard carousel of three notification cards with a row of page-indicator dots
 * beneath it. A private builder produces the card data, choosing the first card's icon, text and
 * colours by whether ad blocking is on. The composable calls that builder both to size the pager
 * and to fill each page. A launched effect advances the shared pager state every few seconds while
 * blocking is on, and the dots read that same state's current page. Taps on the second and third
 * cards call the navigation callbacks supplied by the caller.
 */
package com.av.adblocker.ui.dashboard

import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.common.HtmlText
import com.av.adblocker.ui.theme.colorDarkGray
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorLightRedVariant1
import com.av.adblocker.ui.theme.colorRedVariant1
import com.av.adblocker.ui.theme.colorVeryLightGreen
import com.av.adblocker.ui.theme.colorWhiteVariant1
import com.av.adblocker.ui.theme.spacing_01
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.tabletSmallText
import com.av.adblocker.ui.theme.phoneSmallText
import com.quavero.utilizr.GetText.L

import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

/**
 * Builds the tiles fresh on each call, always three in the same order: status, desktop, YouTube.
 * NotificationPager depends on that order, because its click handler maps page 1 to the desktop
 * callback and page 2 to the YouTube one, so reordering or inserting a tile here shifts those
 * actions.
 */
private fun getCorrectTilesForCarousal(adBlockingIsOn:Boolean):List<CarousalData>{
    // The status tile is the only one that varies: it gets a green tick and green colours when on
    // and a red cross and red colours when off, with the ON or OFF word coloured by inline HTML in
    // the title.
    val adBlockingTile = if (adBlockingIsOn) {
        CarousalData(
            icon = R.drawable.green_tick_and_circle_carousal_icon,
            title = L.t("<b>Adblocking is <font color='#0BC86D'>ON</font></b>"),
            description = L.t("You’re now blocking ads in web browsers on this device"),
            backgroundColour = colorVeryLightGreen,
            outlineColor = colorLightGreen
        )
    } else {
        CarousalData(
            icon = R.drawable.red_cross_carousal_icon,
            title = L.t("<b>Adblocking is <font color='#E63748'>OFF</font></b>"),
            description = L.t("You’re not blocking ads in web browsers on this device"),
            backgroundColour = colorLightRedVariant1,
            outlineColor = colorRedVariant1
        )
    }

    // The desktop and YouTube tiles share a white background and outline, so only the status tile
    // stands out by colour.
    val desktopTile = CarousalData(
        icon = R.drawable.cross_in_red_shield_carousal_icon,
        title = L.t("<b>Total Adblock Desktop</b>"),
        description = L.t("Block ads on your desktop device too"),
        backgroundColour = Color.White,
        outlineColor = colorWhiteVariant1
    )

    val blockYouTubeTile = CarousalData(
        icon = R.drawable.youtube_carousal_icon,
        title = L.t("<b>Block YouTube Ads</b>"),
        description = L.t("Tap here to block in-video ads on YouTube"),
        backgroundColour = Color.White,
        outlineColor = colorWhiteVariant1
    )

    return listOf(
        adBlockingTile,
        desktopTile,
        blockYouTubeTile
    )
}
@Composable
fun NotificationPager(
    isTablet:Boolean,
    isTabletLandscape:Boolean,
    adBlockingIsOn:Boolean,
    navigateToDeskTop:()->Unit,
    navigateToBlockYouTube:()->Unit,
    modifier: Modifier
){
    // The page count comes from the builder's list length, which is three whatever the flag is, so
    // the count stays the same when adBlockingIsOn changes.
    val state = rememberPagerState() { getCorrectTilesForCarousal(adBlockingIsOn).size }

    // Keyed on adBlockingIsOn, so the effect restarts whenever that flag changes: turning it off
    // stops auto-scrolling and turning it on starts it again. The loop also ends when the
    // effect's coroutine is cancelled as the pager leaves composition.
    LaunchedEffect(adBlockingIsOn) {
        if (!adBlockingIsOn) return@LaunchedEffect
        // Yielding and then waiting before the loop keeps the first visible card on screen for a
        // full four seconds before the first move.
        yield()
        delay(4000)
        while (true) {
            // Wraps around: with three pages, from page 2 the target is (2 + 1) % 3 = 0, so the
            // carousel loops back to the status tile. Because currentPage is read on every pass, a
            // page the user swiped to becomes the new starting point.
            val toPage = (state.currentPage + 1) % state.pageCount
            // animateScrollToPage suspends until the 600 ms slide finishes, and only then does the
            // next delay start, so moves come about 4.6 seconds apart.
            state.animateScrollToPage(toPage, animationSpec = tween(600))
            yield()
            delay(4000)
        }
    }

    // Sets the side padding as a percentage of screen width: 20 for a tablet in portrait, 32
    // whenever isTabletLandscape is true, and 8 otherwise. For a 400 dp wide phone that gives 8 /
    // 100 * 400 = 32 dp on each side.
    val standardPadding = if(isTabletLandscape.not() && isTablet) 20f else if(isTabletLandscape) 32f else 8f
    Column(modifier = modifier
        .fillMaxWidth()
        .padding(
            start = (standardPadding / 100 * LocalConfiguration.current.screenWidthDp).dp,
            end = (standardPadding / 100 * LocalConfiguration.current.screenWidthDp).dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // Each page calls the builder again and indexes the result with page, which stays in range
        // because the list and pageCount both have three entries.
        HorizontalPager(state = state, modifier = Modifier.fillMaxWidth().padding(start = spacing_05, end = spacing_05)) { page ->
            val pageData = getCorrectTilesForCarousal(adBlockingIsOn)[page]
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min = if (isTablet) 120.dp else 100.dp
                    )
                    .clickable {
                               // Page 0, the status tile, has no branch, so tapping it does
                               // nothing.
                               if(page == 1) navigateToDeskTop() else if(page == 2) navigateToBlockYouTube()
                    },
                shape = RoundedCornerShape(8.dp),
                backgroundColor = pageData.backgroundColour,
                border = BorderStroke(1.dp, color = pageData.outlineColor)
            ) {

                Column(modifier = Modifier
                    .fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){

                    Row(
                        modifier = Modifier
                            .padding(start = spacing_05, top = spacing_05, end = spacing_05),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon has a null content description because the title beside it
                        // carries the meaning.
                        Image(
                            painter = painterResource(id = pageData.icon),
                            contentDescription = null,
                            modifier = Modifier.size(spacing_06),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(modifier = Modifier.width(spacing_05))
                        HtmlText(
                            html = pageData.title,
                            style = TextStyle(
                                color = colorLightBlackText,
                                fontSize = if (isTablet) tabletSmallText else phoneSmallText
                            )
                        )
                    }

                    Spacer(modifier = Modifier.height(spacing_01))

                    HtmlText(
                        html = pageData.description,
                        style = TextStyle(
                            color = colorLightBlackText,
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText
                        ),
                        modifier = Modifier.padding(start = spacing_05, end = spacing_05, bottom = spacing_05)
                    )
                }

            }
        }

        // Shows one dot per page, centred under the pager.
        Row(modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .align(Alignment.CenterHorizontally)
            .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            for (i in 0 until state.pageCount) {
                // This reads state.currentPage, so the highlight moves with both the auto-scroll
                // and user swipes and follows the visible card.
                val color =
                    if (state.currentPage == i) colorLightGreen else colorDarkGray
                // Clipping comes before the background so the fill is drawn as a circle, and the 2
                // dp padding outside the 16 dp size gives each dot a 20 dp slot.
                Box(
                    modifier = Modifier
                        .padding(2.dp)
                        .clip(CircleShape)
                        .background(color)
                        .size(16.dp)
                )
            }
        }
    }

}
