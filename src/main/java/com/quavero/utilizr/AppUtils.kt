/*
 * Extension properties test FLAG_SYSTEM by masking flags, since infix and binds before !=.
 */
package com.quavero.utilizr

import android.content.pm.ApplicationInfo

val ApplicationInfo.isSystemApp: Boolean
    get() = this.flags and ApplicationInfo.FLAG_SYSTEM != 0

val BasicApplicationInfo.isSystemApp: Boolean
    get() = this.appInfo.isSystemApp
