/*
 * Holds one filtering event's type, domain and app name, plus optional request statuses.
 */
package com.torlanex.sdksample.filtering

import com.torlanex.corelibs.proxy.RequestStatus
import java.util.EnumSet

class CoreLibsEvent(val type: EventType, val domain: String?, val appName: String?) {
    var requestStatus: EnumSet<RequestStatus>? = null
}
