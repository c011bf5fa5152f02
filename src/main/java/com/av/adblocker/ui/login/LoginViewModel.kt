package com.av.adblocker.ui.login

/**
 * Modes are plain Ints, so any Int passes type checks.
 */
const val SIGNUP_MODE = 1
const val LOGIN_MODE = 2
const val GET_STARTED_MODE = 3
const val CREATE_MODE = 4
