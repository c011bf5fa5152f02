package com.av.adblocker.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Spacing in steps of 4 dp: spacing_05 = 5 steps = 20 dp, spacing_055 = 5.5 steps = 22 dp,
// spacing_10 = 10 steps = 40 dp
val spacing_00 = 0.dp
val spacing_01 = 4.dp
val spacing_02 = 8.dp
val spacing_03 = 12.dp
val spacing_035 = 14.dp
val spacing_04 = 16.dp
val spacing_05 = 20.dp
val spacing_055 = 22.dp
val spacing_06 = 24.dp
val spacing_07 = 28.dp
val spacing_08 = 32.dp
val spacing_085 = 34.dp
val spacing_095 = 38.dp
val spacing_10 = 40.dp
val spacing_11 = 44.dp

// Corner radii
val radius_02 = 8.dp
val radius_03 = 12.dp

// Text sizes on phones
val phoneSmallText = 12.sp
val phoneSmallMediumText = 14.sp
val phoneMediumText = 16.sp
val phoneLargeText = 20.sp
val phoneXLargeText = 24.sp

// Text sizes on tablets
val tabletXSmallText = 14.sp
val tabletSmallText = 16.sp
val tabletSmallMediumText = 18.sp
val tabletMediumText = 20.sp
val tabletLargeText = 26.sp
val tabletXLargeText = 32.sp
