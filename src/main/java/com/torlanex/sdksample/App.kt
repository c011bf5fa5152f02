/*
 * Holds process-wide state in a companion object: the listener callbacks, two bounded event
 * histories, and the shared service and settings holders. Each addEvent overload stores the event
 * in its history, capped at the 20 newest, and then forwards it to the matching listener if one is
 * set. The status setters push a fixed state string through onVpnServiceEvent. The accessors
 * ending in !! throw if their field is still null, so the field must be assigned before they are
 * called.
 */
package com.torlanex.sdksample

import android.content.Context
import android.content.Intent

import com.torlanex.dnslibs.proxy.DnsRequestProcessedEvent
import com.torlanex.sdksample.filtering.ConnectionsService
import com.torlanex.sdksample.filtering.CoreLibsEvent
import com.torlanex.sdksample.filtering.HttpsCertificateService
import com.torlanex.sdksample.filtering.PackageManagerUtils
import com.torlanex.sdksample.filtering.SettingsAdapter

import java.util.ArrayDeque

class App {
    private fun getAppVersion(context: Context): String {
        // Falls back to "0" when the package info or its versionName is null.
        return PackageManagerUtils.getOwnPackageInfo(context)?.versionName ?: "0"
    }


    companion object {

        var onDnsEvent: ((DnsRequestProcessedEvent) -> Unit)? = null

        var onVpnServiceEvent: ((String?, String?, String?) -> Unit)? = null

        var onCoreLibsEvent: ((CoreLibsEvent) -> Unit)? = null

        private const val maxEvents = 20

        /**
         * The constructor argument only sets the initial capacity; addEvent is what enforces the
         * 20-event limit.
         */
        private val dnsEvents = ArrayDeque<DnsRequestProcessedEvent>(maxEvents)

        private val coreLibsEvents = ArrayDeque<CoreLibsEvent>(maxEvents)

        private var connectionsService: ConnectionsService? = null

        var httpsCertificateService: HttpsCertificateService? = null

        var settingsAdapter: SettingsAdapter? = null

        var mainActivityIntent: Intent? = null

        fun connectionsService(): ConnectionsService {
            // Never null in the shown code, because the companion init assigns it and nothing else
            // writes the private field.
            return connectionsService!!
        }

        /**
         * Throws NullPointerException unless httpsCertificateService was assigned first;
         * preferences() behaves the same way.
         */
        fun httpsCertificateService() = httpsCertificateService!!

        var preferences: Preferences? = null

        fun preferences() = preferences!!

        init {
            connectionsService = ConnectionsService()
        }

        fun addEvent(event: DnsRequestProcessedEvent) {
            // Drops the oldest event first, so with 20 stored the 21st evicts the first and the
            // size stays at 20.
            if (dnsEvents.size >= maxEvents) dnsEvents.pollFirst()
            dnsEvents.addLast(event)
            // The listener runs after the event is stored, so a history read inside the callback
            // already includes it.
            onDnsEvent?.invoke(event)
        }

        fun addEvent(event: CoreLibsEvent) {
            if (coreLibsEvents.size >= maxEvents) coreLibsEvents.pollFirst()
            coreLibsEvents.addLast(event)
            onCoreLibsEvent?.invoke(event)
        }

        fun getDnsEvents(): List<DnsRequestProcessedEvent> {
            // Returns a new list, so later addEvent calls do not change what the caller holds.
            return dnsEvents.toList()
        }

        fun getCoreLibsEvents(): List<CoreLibsEvent> {
            return coreLibsEvents.toList()
        }

        fun getLocalIntent(): Intent? {
            return mainActivityIntent
        }

        fun setStatusToStarted() {
            onVpnServiceEvent?.invoke("Started", "", "")
        }

        fun setStatusToStopped() {
            onVpnServiceEvent?.invoke("Stopped", "", "")
        }

        fun setStatusToInTransition() {
            onVpnServiceEvent?.invoke("InTransition", "", "")
        }

        /**
         * The error text goes in the second argument and the optional detail, possibly null, in
         * the third.
         */
        fun setStatusToError(translatedErrorToShow: String, detailedErrorInfo: String? = null) {
            onVpnServiceEvent?.invoke("Error", translatedErrorToShow, detailedErrorInfo)
        }

    }
}
