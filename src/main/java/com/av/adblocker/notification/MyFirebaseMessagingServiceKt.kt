/*
 * Holds the log tag shared by the whole notification package.
 */
@file:JvmName("MyFirebaseMessagingServiceKt")

package com.av.adblocker.notification

const val TAG = "MyFirebaseMessagingSvc"
