/*
 * Material shape set: small corners of 4 dp, medium of radius_02 (8 dp) and large of radius_03 (12
 * dp).
 */
package com.av.adblocker.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(radius_02),
    large = RoundedCornerShape(radius_03)
)
