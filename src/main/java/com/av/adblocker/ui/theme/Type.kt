package com.av.adblocker.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Compact screen widths
val smartPhoneTypography = Typography(
    defaultFontFamily = FontFamily.Default,
    h6 = TextStyle(fontWeight = FontWeight.Bold, fontSize = phoneLargeText),
    body1 = TextStyle(fontWeight = FontWeight.Normal, fontSize = phoneMediumText, lineHeight = 24.sp),
    body2 = TextStyle(fontWeight = FontWeight.Normal, fontSize = phoneSmallMediumText),
    button = TextStyle(fontWeight = FontWeight.Medium, fontSize = phoneMediumText),
    caption = TextStyle(fontWeight = FontWeight.Normal, fontSize = phoneSmallText)
)

// Medium and expanded screen widths
val tabletTypography = Typography(
    defaultFontFamily = FontFamily.Default,
    h6 = TextStyle(fontWeight = FontWeight.Bold, fontSize = tabletLargeText),
    body1 = TextStyle(fontWeight = FontWeight.Normal, fontSize = tabletMediumText, lineHeight = 28.sp),
    body2 = TextStyle(fontWeight = FontWeight.Normal, fontSize = tabletSmallMediumText),
    button = TextStyle(fontWeight = FontWeight.Medium, fontSize = tabletMediumText),
    caption = TextStyle(fontWeight = FontWeight.Normal, fontSize = tabletSmallText)
)
