/*
 * Declares a parameterless marker annotation with no meta-annotations.
 */
package com.av.adblocker.ui.compose.component.preview

annotation class PhonePreviews
