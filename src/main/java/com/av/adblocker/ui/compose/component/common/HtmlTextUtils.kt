/*
 * Turns HTML strings into styled Android text and shows it in Compose inside TextViews wrapped by
 * AndroidView. HtmlText works out colour, size, line height, alignment and weight from its
 * arguments and the Compose locals. It builds the view once in the factory, then sets the parsed
 * text on each update so that HTML anchors survive web-address auto-linking. HtmlAgreementText
 * shows text from fromHtml, which runs parse and then removeLinksUnderline. Its click lambda
 * compares each clicked url with LINK_1 and LINK_2 to choose a callback.
 */
package com.av.adblocker.ui.compose.component.common

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

/**
 * An anchor's href must equal this text exactly for a tap on it to reach onLink1Clicked.
 */
private const val LINK_1 = "link_1"

private const val LINK_2 = "link_2"

/**
 * Scales by density and the user's font scale, so 14 sp at density 2 and font scale 1 gives 28f.
 */
fun spToPx(sp: Int, context: Context) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics)


/**
 * Parses in compact mode, then clears the underline of each link, and returns a new Spannable on
 * each call.
 */
fun fromHtml(context: Context, html: String): Spannable {
    val spannable = parse(html)

    removeLinksUnderline(spannable)

    return spannable

}

@Composable
fun HtmlText(
    html: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    linkColor: Color = Color.Unspecified
) {
    // An explicit colour comes first, then the style's colour, then the content colour at the
    // current content alpha.
    val resolvedColor = when {
        color != Color.Unspecified -> {
            color
        }
        style.color != Color.Unspecified -> {
            style.color
        }
        else -> {
            LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
        }
    }

    // The link colour follows the same chain with linkColor first, so without linkColor the links
    // take the style or content colour.
    val linkResolvedColor = when {
        linkColor != Color.Unspecified -> {
            linkColor
        }
        style.color != Color.Unspecified -> {
            style.color
        }
        else -> {
            LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
        }
    }

    val finalColor = resolvedColor.toArgb()
    val finalLinkColor = linkResolvedColor.toArgb()
    val density = LocalDensity.current
    val fontSize = if (style.fontSize.isUnspecified) LocalTextStyle.current.fontSize else style.fontSize
    val sizeInPixel = with(density) { fontSize.toPx() }
    val realLineHeightUnit = if (style.lineHeight.isUnspecified) LocalTextStyle.current.lineHeight else style.lineHeight
    // The value is rounded to whole pixels, so 20 sp at density 2.75 and font scale 1 gives 55 px.
    val lineHeightPx = with(density) { realLineHeightUnit.roundToPx() }
    // Only Center and End are mapped; Start, Left, Right, Justify and an unset alignment all
    // become START.
    val textAlignment = when (style.textAlign) {
        TextAlign.Center -> Gravity.CENTER
        TextAlign.End -> Gravity.END
        else -> Gravity.START
    }

    // Only exactly FontWeight.Bold turns bold on; SemiBold or W800 still render at normal weight.
    val isBold = style.fontWeight == FontWeight.Bold
    // Keyed on html, so the text is parsed again only when the HTML changes, and it is parsed in
    // legacy mode.
    val spannedText = remember(html) { HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY) }

    // The factory runs when the view is created and update only sets text, so later changes to
    // colour, size, alignment or weight do not reach an existing view.
    AndroidView(
        factory = { context ->
            AppCompatTextView(context).also {
                it.setTextColor(finalColor)
                it.setLinkTextColor(finalLinkColor)
                it.gravity = textAlignment
                it.setAutoLinkMask(Linkify.WEB_URLS)
                it.setLinksClickable(true)
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixel)
                it.gravity = textAlignment
                it.setTypeface(it.typeface, if (isBold) Typeface.BOLD else Typeface.NORMAL)
                // The line height is set only when the passed style's own line height is in sp.
                if (style.lineHeight.isSp) {
                    it.setLineHeight(lineHeightPx)
                }
            }
        },
        modifier = modifier,
        update = {
            // Auto-link drops the URL spans of the text it is given, so it gets a copy and the
            // HTML anchors go back on the text shown, clickable as the found addresses are.
            it.setText(SpannableString(spannedText), TextView.BufferType.SPANNABLE)
            val anchors = spannedText.getSpans(0, spannedText.length, URLSpan::class.java)
            anchors.forEach { span -> (it.text as Spannable).setSpan(span, spannedText.getSpanStart(span), spannedText.getSpanEnd(span), 0) }
            if (anchors.isNotEmpty()) it.movementMethod = LinkMovementMethod.getInstance()
        },
    )
}

@Composable
fun HtmlAgreementText(
    modifier: Modifier = Modifier,
    html: String,
    textStyle: TextStyle = LocalTextStyle.current,
    onLink1Clicked: (() -> Unit)? = null,
    onLink2Clicked: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    val fontSize = if (textStyle.fontSize.isUnspecified) LocalTextStyle.current.fontSize else textStyle.fontSize
    val sizeInPixel = with(density) { fontSize.toPx() }
    // An unspecified style colour falls back to the content colour, as in HtmlText.
    val textColor = if (textStyle.color != Color.Unspecified) textStyle.color else LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
    val textAlignment = when (textStyle.textAlign) {
        TextAlign.Center -> Gravity.CENTER
        TextAlign.End -> Gravity.END
        else -> Gravity.START
    }

    // Text colour, size, alignment and both callbacks are captured in the factory; each update
    // parses the HTML again through fromHtml, which is not remembered here.
    AndroidView(
        factory = { context ->
            TextView(context).also {
                it.setTextColor(textColor.toArgb())
                it.gravity = textAlignment
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixel)
                // Links are drawn red whatever textStyle says.
                it.setLinkTextColor(Color.Red.toArgb())

                it.movementMethod = DefaultLinkMovementMethod(context) { url ->
                    if (url == LINK_1) {
                        onLink1Clicked?.invoke()
                    } else if (url == LINK_2) {
                        onLink2Clicked?.invoke()
                    }

                    // The lambda returns true for every url, including ones that match neither
                    // constant.
                    true
                }
            }
        },
        modifier = modifier,
        update = { it.text = fromHtml(it.context, html) },
    )
}

private fun parse(html: String): Spannable {
    // Compact mode separates block elements with single line breaks instead of blank lines.
    return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT) as Spannable
}


private fun removeLinksUnderline(spannable: Spannable) {
    // Each URLSpan stays, so the link remains clickable and coloured; a span over the same range
    // switches off the underline flag.
    for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
        spannable.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0)
    }
}
