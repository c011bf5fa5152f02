/*
 * Builds the app's Compose text inputs. AdblockTextField wraps a Material TextField in a Column.
 * It turns nullable strings and icons into slot lambdas and adds a small helper or error line
 * under the field. CustomAdTextField takes and reports a plain String, keeps the cursor and
 * selection in its own remembered state, and passes rendering to AdblockTextField. SearchBox is a
 * separate single-line BasicTextField drawn as a white pill with a search icon and a hint that
 * shows while the text is empty. Two previews show these inputs inside AdBlockerTheme.
 */
package com.av.adblocker.ui.compose.component.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.av.adblocker.R
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDefaultText

/**
 * Material TextField with optional icons, label and placeholder, plus a supporting line below it.
 * modifier has no default, so every caller must pass one. The caller owns value and gets each edit
 * through onValueChange, which is passed to TextField unchanged.
 */
@Composable
fun AdblockTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    label: String? = null,
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    errorIcon: ImageVector? = null,
    helperMessage: String? = null,
    errorMessage: String? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource =
        remember { MutableInteractionSource() },
    shape: Shape = MaterialTheme.shapes.small.copy(
        bottomEnd = ZeroCornerSize,
        bottomStart = ZeroCornerSize
    ),
    colors: TextFieldColors = TextFieldDefaults.textFieldColors(),
    trailingModifier: Modifier = Modifier
) {
    // A null icon gives a null slot, so TextField leaves no space for a leading icon rather than
    // showing an empty one.
    val leadingComposable: @Composable (() -> Unit)? = leadingIcon?.let {
        {
            Icon(
                painter = rememberVectorPainter(leadingIcon),
                contentDescription = null
            )
        }
    }

    // In the error state the trailing slot shows the error icon (if any) instead of the trailing icon
    val trailingComposable: @Composable (() -> Unit)? = trailingIcon?.let {
        {
            // The whole trailing slot exists only when trailingIcon is non-null, so an errorIcon
            // passed without a trailingIcon is never shown. In the error state with a null
            // errorIcon the slot lambda draws nothing. trailingModifier is applied only to the
            // normal trailing icon.
            if (isError) {
                errorIcon?.let { rememberVectorPainter(it) }?.let {
                    Icon(
                        painter = it,
                        contentDescription = null
                    )
                }
            } else {
                Icon(
                    painter = rememberVectorPainter(trailingIcon),
                    contentDescription = null,
                    modifier = trailingModifier
                )
            }
        }
    }

    // The explicit style color fixes the label at colorDefaultText, whatever the colors argument
    // sets for focus or error.
    val labelComposable: @Composable (() -> Unit)? = label?.let {
        {
            Text(label, style = TextStyle(color = colorDefaultText))
        }
    }

    // Same fixed color as the label, so the placeholder does not follow the placeholder color in
    // the colors argument.
    val placeholderComposable: @Composable (() -> Unit)? = placeholder?.let {
        {
            Text(placeholder, style = TextStyle(color = colorDefaultText))
        }
    }

    // The caller's modifier is applied to the Column only, and the TextField fills the Column, so it
    // is not inset twice.
    Column(modifier = modifier) {
        // The TextField fills the Column's width, so the field and the supporting line below it
        // share the width the caller sets.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            label = labelComposable,
            placeholder = placeholderComposable,
            leadingIcon = leadingComposable,
            trailingIcon = trailingComposable,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            interactionSource = interactionSource,
            shape = shape,
            colors = colors
        )
        // Insets the supporting text 16dp at the start and 12dp at the end, with no vertical
        // padding, so it sits right under the field.
        Box(
            modifier = Modifier.padding(
                start = 16.dp, top = 0.dp,
                end = 12.dp, bottom = 0.dp
            )
        ) {
            // Derives the supporting text style from the inherited one, keeping all but color and
            // size. With isError true and a 16sp inherited style, the result is the theme error
            // color at 12sp. Otherwise it is colorDefaultText at 12sp.
            val textStyle1 = LocalTextStyle.current.copy(
                color = if (isError) MaterialTheme.colors.error else colorDefaultText,
                fontSize = 12.sp
            )

            // Provides the derived style as LocalTextStyle, so the plain Text calls below pick it
            // up without a style argument.
            CompositionLocalProvider(LocalTextStyle provides textStyle1) {
                // Error takes precedence: helperMessage is hidden while isError is true, even when
                // errorMessage is null, and then no supporting text is shown.
                if (isError) {
                    if (errorMessage != null) {
                        Text(text = errorMessage)
                    }
                } else if (helperMessage != null) {
                    CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                        Text(text = helperMessage)
                    }
                }
            }
        }

    }
}

/**
 * String-based wrapper over AdblockTextField. Its default colors give a white background with
 * colorDefaultText for the text and the cursor.
 */
@Composable
fun CustomAdTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    label: String? = null,
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    errorIcon: ImageVector? = null,
    helperMessage: String? = null,
    errorMessage: String? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource =
        remember { MutableInteractionSource() },
    shape: Shape = MaterialTheme.shapes.small.copy(
        bottomEnd = ZeroCornerSize,
        bottomStart = ZeroCornerSize
    ),
    colors: TextFieldColors = TextFieldDefaults.textFieldColors(
        textColor = colorDefaultText,
        backgroundColor = Color.White,
        cursorColor = colorDefaultText
    ),
    trailingModifier: Modifier = Modifier
) {
    // Holds the full TextFieldValue, so cursor and selection survive recomposition. The initial
    // value is read only on first composition and puts the cursor at the start through
    // TextRange.Zero.
    var textFieldValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = value,
                selection = TextRange.Zero
            )
        )
    }

    // The text always comes from the caller's value, and only the selection and composition come
    // from local state. Suppose the field shows "abc" and the user types "d". The local state
    // becomes "abcd" with the cursor at 4, and the field shows "abcd" only after the caller passes
    // "abcd" back as value.
    val newValue = textFieldValue.copy(text = value)

    // Keyed on value and onValueChange, so the lambda is rebuilt when either changes and always
    // compares against the current caller text.
    val onTextChanged = remember(value, onValueChange) {
        { input: TextFieldValue ->
            textFieldValue = input
            // A cursor move or new selection changes only local state and does not call
            // onValueChange. The caller hears only about real text changes.
            if (value != input.text) {
                onValueChange.invoke(input.text)
            }
        }
    }

    // Passes every setting through unchanged. Only value and onValueChange are replaced by the
    // merged TextFieldValue and the filtering callback.
    AdblockTextField(
        value = newValue,
        onValueChange = onTextChanged,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        errorIcon = errorIcon,
        helperMessage = helperMessage,
        errorMessage = errorMessage,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        interactionSource = interactionSource,
        shape = shape,
        colors = colors,
        trailingModifier = trailingModifier
    )
}

/**
 * Hands value and onValueChanged straight to BasicTextField, with no local selection state, and
 * forces a single line.
 */
@Composable
fun SearchBox(
    hint: String,
    value: String,
    onValueChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions(),
    keyboardActions: KeyboardActions = KeyboardActions(),
    placeholderStyle: TextStyle = TextStyle(
        color = colorDefaultText,
        fontSize = 16.sp
    ),
    contentStyle: TextStyle = TextStyle(
        color = colorDefaultText,
        fontSize = 16.sp
    )
) {
    // Overrides only the color, so a contentStyle of 18sp in red renders as colorDefaultText at
    // 18sp.
    val cs = contentStyle.copy(color = colorDefaultText)

    // The cursor brush uses the same colorDefaultText as the content, so the cursor matches the
    // typed text.
    BasicTextField(
        value = value,
        onValueChange = onValueChanged,
        modifier = modifier,
        textStyle = cs,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        cursorBrush = SolidColor(colorDefaultText),
        decorationBox = { innerTextField ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(CircleShape)
                    .border(1.dp, Color.Gray, CircleShape)
                    .background(Color.White)
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fixed 16dp search icon tinted to colorDefaultText, with 10dp between it and the
                // text.
                Image(
                    painterResource(id = R.drawable.ic_v2_search),
                    null,
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(16.dp),
                    colorFilter = ColorFilter.tint(colorDefaultText)
                )
                // Stacks the hint and the editable text at the same top-start point, so the hint
                // sits where typed text begins.
                Box(contentAlignment = Alignment.TopStart) {
                    // The hint shows only while value is empty and goes away with the first
                    // character. The explicit color argument takes priority over any color in
                    // placeholderStyle.
                    if (value.isEmpty()) {
                        androidx.compose.material3.Text(
                            hint,
                            color = colorDefaultText,
                            style = placeholderStyle
                        )
                    }
                    // Draws the actual editable text. BasicTextField needs decorationBox to call
                    // it, or no input would appear.
                    innerTextField()
                }
            }
        }
    )
}

/**
 * Shows a SearchBox, an AdblockTextField in its helper state and one in its error state.
 */
@Composable
@Preview(name = "Day")
fun TextFieldDayHelperPreview() {
    AdBlockerTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(space = 10.dp)
        ) {
            SearchBox(
                hint = "test",
                value = "",
                onValueChanged = { }
            )

            // Keeping the state in remember lets edits persist in interactive preview mode.
            var text by remember { mutableStateOf(TextFieldValue("Hello")) }

            AdblockTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.padding(16.dp),
                label = "enter m noun",
                helperMessage = "enter email",
                errorMessage = null,
                isError = false,
                placeholder = "enter email"
            )

            var text1 by remember { mutableStateOf(TextFieldValue("Hello")) }

            // With isError true, this field shows "email wrong" in the theme error color, and its
            // helperMessage is not shown.
            AdblockTextField(
                value = text1,
                onValueChange = { text1 = it },
                modifier = Modifier.padding(16.dp),
                label = "enter m noun",
                helperMessage = "enter email",
                errorMessage = "email wrong",
                isError = true,
                placeholder = "enter email"
            )
        }
    }
}

/**
 * Builds the same content as the Day preview. Its first field leaves errorMessage and isError at
 * their defaults, which match the values the Day preview passes, and the theme call is the same.
 */
@Composable
@Preview(name = "Night")
fun TextFieldNightHelperPreview() {
    AdBlockerTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(space = 10.dp)
        ) {
            SearchBox(
                hint = "test",
                value = "",
                onValueChanged = { }
            )

            var text by remember { mutableStateOf(TextFieldValue("Hello")) }

            AdblockTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.padding(16.dp),
                label = "enter m noun",
                helperMessage = "enter email",
                placeholder = "enter email"
            )

            var text1 by remember { mutableStateOf(TextFieldValue("Hello")) }

            AdblockTextField(
                value = text1,
                onValueChange = { text1 = it },
                modifier = Modifier.padding(16.dp),
                label = "enter m noun",
                helperMessage = "enter email",
                errorMessage = "email wrong",
                isError = true,
                placeholder = "enter email"
            )
        }
    }
}
