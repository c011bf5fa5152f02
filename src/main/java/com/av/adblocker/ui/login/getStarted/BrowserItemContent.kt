/*
 * Renders one tappable row of the browser chooser bottom sheet, showing the icon and display name
 * of the browser at a given index. Tapping the row closes the sheet in the supplied coroutine
 * scope and passes the browser's package name to the launch callback. browserListItem builds a new
 * BrowserItemContent on each call and invokes it with the lazy item scope and the index.
 */
package com.av.adblocker.ui.login.getStarted

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the list and callbacks that every row shares; each row picks its browser by index.
 */
internal class BrowserItemContent(
    private val items: List<CustomTabBrowser>,
    private val coroutineScope: CoroutineScope,
    private val modalSheetState: ModalBottomSheetState,
    private val launchBrowser: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the list lookup throws.
        val data = items[index]

        Row(
            modifier = Modifier
                .padding(bottom = spacing_03)
                .clickable {
                    // The hide call is launched, not awaited, so launchBrowser runs at once while
                    // the sheet is still animating closed.
                    coroutineScope.launch {
                        modalSheetState.hide()
                    }
                    launchBrowser(data.packageName)
                }
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The drawable is converted to a bitmap again on each recomposition. Because padding
            // comes after size, the top inset is taken from inside the 48 dp box rather than added
            // to it.
            Image(
                bitmap = data.icon.toBitmap().asImageBitmap(),
                contentDescription = "Brand image",
                modifier = Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .size(48.dp)
                    .padding(top = spacing_05)
            )
            Text(
                text = data.displayName,
                modifier = Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .padding(start = spacing_05, top = spacing_05, spacing_03),
                style = TextStyle(colorDefaultText)
            )
        }
    }
}

/**
 * One row of the browser list sheet; the row reads its browser from items by index.
 */
@Composable
internal fun LazyItemScope.browserListItem(
    items: List<CustomTabBrowser>,
    coroutineScope: CoroutineScope,
    modalSheetState: ModalBottomSheetState,
    launchBrowser: (String) -> Unit,
    index: Int,
    item: CustomTabBrowser,
) = BrowserItemContent(items, coroutineScope, modalSheetState, launchBrowser)(this, index)
