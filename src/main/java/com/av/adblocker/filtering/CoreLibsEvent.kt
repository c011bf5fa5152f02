/*
 * Holds one filtering event: its type, domain, app name and an optional set of request status
 * flags.
 */
package com.av.adblocker.filtering

import com.torlanex.corelibs.proxy.RequestStatus
import java.util.EnumSet

class CoreLibsEvent(
    val type: EventType,
    val domain: String?,
    val appName: String?) {

    var requestStatus: EnumSet<RequestStatus>? = null

    /**
     * Secondary constructor that also sets requestStatus; if the flags are omitted, requestStatus
     * stays null.
     */
    constructor(
        type: EventType,
        domain: String?,
        appName: String?,
        theRequestStatus: EnumSet<RequestStatus>? = null) : this(type, domain, appName) {
        requestStatus = theRequestStatus
    }
}
