/*
 * Lists the four kinds of event a CoreLibsEvent can carry.
 */
package com.torlanex.sdksample.filtering

enum class EventType {
    Bypassed,
    NativeProxyRequestProcessed,
    HtmlElementRemoved,
    CookieModified
}
