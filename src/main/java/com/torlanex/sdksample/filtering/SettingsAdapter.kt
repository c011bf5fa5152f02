/*
 * Keeps a PEM certificate key pair in the private "preferences" store, and derives certificate
 * names from the brand name each time they are called.
 */
package com.torlanex.sdksample.filtering

import android.content.Context
import com.av.adblocker.Brand

/**
 * Simple settings/preferences adapter for SDK
 */
open class SettingsAdapter(context: Context) {
    private val androidPrefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    open val getCertificateNameInSystem: () -> String = { "${Brand.instance.brandName} Certificate" }
    open val getRootCaName: () -> String = { "${Brand.instance.brandName} Personal CA" }
    /**
     * Returns null until setCertKeyPairInPem has stored a value.
     */
    val getCertKeyPairInPem = {
        androidPrefs.getString(Key.CertKeyPair.value, null)
    }
    val setCertKeyPairInPem = { keyPair: String ->
        synchronized(androidPrefs) {
            // apply() persists in the background, so a read made right after this already sees the
            // new value in memory.
            androidPrefs.edit().putString(Key.CertKeyPair.value, keyPair).apply()
        }
    }

    enum class Key(val value: String) {
        CertKeyPair("certKeyPair")
    }
}
