/*
 * Keeps four composable lambdas as fixed object values, so each is built once: two draw
 * AdblockTextField in a sample state, and the other two wrap those in a Surface padded by 15 dp.
 * Every onValueChanged handler drops its input, so the shown text never changes.
 */
package com.av.adblocker.ui.compose.component.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Error
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

object `ComposableSingletons$AdblockTextFieldKt` {
  internal val `lambda$568462385`: @Composable () -> Unit = @Composable {
    // An empty value with placeholder, both icons and helper text shows the field's normal look.
    AdblockTextField(text = TextFieldValue(""), onValueChanged = { _ -> }, modifier = Modifier, placeholderText = "Email Address", leadingImageVector = Icons.Rounded.AccountCircle, trailingImageVector = Icons.Rounded.Error, helperText = "This is an helper!")
  }

  internal val `lambda$1547442677`: @Composable () -> Unit = @Composable {
    Surface(modifier = Modifier.padding(15.dp), content = `ComposableSingletons$AdblockTextFieldKt`.`lambda$568462385`)
  }

  internal val `lambda$1926847093`: @Composable () -> Unit = @Composable {
    // Setting isError with errorText, and passing no placeholder or leading icon, shows the error
    // look.
    AdblockTextField(text = TextFieldValue(), onValueChanged = { _ -> }, modifier = Modifier, trailingImageVector = Icons.Rounded.Error, errorText = "This is an error!", isError = true)
  }

  internal val `lambda$2129069881`: @Composable () -> Unit = @Composable {
    Surface(modifier = Modifier.padding(15.dp), content = `ComposableSingletons$AdblockTextFieldKt`.`lambda$1926847093`)
  }
}
