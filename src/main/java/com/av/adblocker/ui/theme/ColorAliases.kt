package com.av.adblocker.ui.theme

// Capitalised names the desktop screen uses for colours of Color.kt. In their own file, since on
// the JVM their getters would have the same names as the lower-case ones.
val ColorDarkBlackText = colorDarkBlackText
val ColorLightBlackText = colorLightBlackText
val ColorLightGreen = colorLightGreen
val DarkerGray = darkerGray
