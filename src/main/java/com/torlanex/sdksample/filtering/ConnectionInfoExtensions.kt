package com.torlanex.sdksample.filtering

import com.torlanex.corelibs.proxy.ConnectionInfo

/**
 * Returns a package name of the connection related app.
 */
val ConnectionInfo.appNameOrSystemPackage: String
    get() = appName ?: "com.torlanex.system"
