/*
 * Renders one row of a lazy list of browsers as a clickable row with the browser's icon and name.
 * An instance holds the browser list, a coroutine scope, the modal bottom sheet state and a
 * context, and is invoked once per index to draw that row. Tapping a row starts hiding the sheet
 * in the scope and at once opens the mobile video site in that row's browser through
 * CustomTabBrowserUtil.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap

import com.av.adblocker.ui.theme.colorDefaultText
import com.av.adblocker.ui.theme.spacing_03
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.utils.CustomTabBrowser
import com.av.adblocker.utils.CustomTabBrowserUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The indexes passed to invoke refer into items, so this list must be the same one the lazy list
 * counts its rows from.
 */
class BrandItemContent(
    private val items: List<CustomTabBrowser>,
    private val coroutineScope: CoroutineScope,
    private val modalSheetState: ModalBottomSheetState,
    private val context: Context
) {

    @ExperimentalMaterialApi
    @Composable
    operator fun invoke(columnScope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException during composition.
        val item = items[index]
        Row(
            Modifier
                .padding(bottom = spacing_03)
                .clickable {
                    // hide suspends, so it runs in its own coroutine and the browser launch below
                    // does not wait for the sheet to finish closing.
                    coroutineScope.launch {
                        modalSheetState.hide()
                    }
                    CustomTabBrowserUtil.launchCustomTabsFlow(
                        context = context,
                        url = "https://m.youtube.com",
                        browserPackageNameToLaunch = item.packageName
                    )
                }
                .fillMaxWidth(),
            Arrangement.Start,
            Alignment.Top
        ) {

            // toBitmap works on a Drawable, so the icon is converted into a new bitmap each time
            // this row composes.
            Image(
                bitmap = item.icon
                    .toBitmap()
                    .asImageBitmap(),
                contentDescription = "Brand image",
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(48.dp)
                    .padding(top = spacing_05),
            )

            Text(
                text = item.displayName,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = spacing_05, top = spacing_05, end = spacing_03),
                style = TextStyle(color = colorDefaultText),
            )
        }


    }
}
