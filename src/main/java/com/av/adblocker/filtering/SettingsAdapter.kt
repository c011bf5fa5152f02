/*
 * Exposes certificate settings as function-typed properties: display names built from the brand
 * name, and a PEM key-pair string kept in the private "preferences" store, which reads back null
 * until first set.
 */
package com.av.adblocker.filtering

import android.content.Context
import android.content.SharedPreferences
import unnamed.Brand

class SettingsAdapter(
    context: Context,
) {
    private val androidPrefs: SharedPreferences
            = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    //region Certificate management
    val getCertificateNameInSystem: () -> String = {
        "${Brand.instance.brandName} Certificate"
    }

    val getRootCaName: () -> String = {
        "${Brand.instance.brandName} Personal CA"
    }

    val getCertKeyPairInPem: () -> String? = {
        androidPrefs.getString(Key.CertKeyPair.value, null)
    }

    /**
     * Writes lock on the prefs object; apply() updates the in-memory value at once and saves it to
     * disk in the background.
     */
    val setCertKeyPairInPem: (String) -> Unit = {
        synchronized(androidPrefs) {
            androidPrefs.edit()
                .putString(Key.CertKeyPair.value, it)
                .apply()
        }
    }

    enum class Key(val value: String) {
        CertKeyPair("certKeyPair"),
    }
    //endregion
}
