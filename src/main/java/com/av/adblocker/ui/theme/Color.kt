package com.av.adblocker.ui.theme

import androidx.compose.ui.graphics.Color

// Brand
val brandColorPrimary = Color(0xFF22A565)
val brandColorPrimaryDark = Color(0xFF17804C)
val brandSecondaryColor = Color(0xFF2C3035)

// Greens: actions and the active state
val colorLightGreen = Color(0xFF22A565)
val colorPositiveButtonBackground = Color(0xFF1E9A5C)
val colorVeryLightGreen = Color(0xFFE5F6EC)

// Reds: the inactive state and warnings
val colorRedVariant1 = Color(0xFFD93A3A)
val colorLightRedVariant1 = Color(0xFFFDECEC)

// Text, darkest first
val colorPaywallBlackText = Color(0xFF141619)
val colorDarkBlackText = Color(0xFF1F2328)
val darkerGray = Color(0xFF33383E)
val colorLightBlackText = Color(0xFF4A5058)
val colorDarkGray = Color(0xFF5F666E)
val colorDefaultText = Color(0xFF858C94)

// Greys for borders, lines and switches
val darkGray = Color(0xFF9DA3AA)
val colorGrayVariant1 = Color(0xFFB9BEC4)
val DisableButtonColor = Color(0xFFC8CDD2)
val strokeGray = Color(0xFFD4D8DD)
val colorLine = Color(0xFFDEE1E5)
val colorListDivider = Color(0xFFE4E7EA)
val colorWhiteVariant1 = Color(0xFFF1F3F5)

// Background of the dark header cards (white text on it)
val cardViewDarkColor = Color(0xFF2C3035)

