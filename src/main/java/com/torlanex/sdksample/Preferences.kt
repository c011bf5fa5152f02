/*
 * Persists the sample app's filter settings in a private SharedPreferences file, one property per
 * setting. Each getter reads through a typed helper with a built-in default, and each setter
 * writes through the matching helper. The Key enum supplies the stored key names. The DNS provider
 * is stored as its integer code and turned back into a Provider on read.
 */
package com.torlanex.sdksample

import android.content.Context
import android.content.SharedPreferences

import com.torlanex.sdksample.dns.Provider

open class Preferences(context: Context) {
    /**
     * MODE_PRIVATE limits the "preferences" file to this app; every property below shares this one
     * instance.
     */
    private val androidPrefs: SharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    var enableDnsFilter: Boolean
        get() = getBoolean(Key.EnableDnsFilter, false)
        set(value) = setBoolean(Key.EnableDnsFilter, value)

    /**
     * The default is returned until the key is first written, and setting it saves the full text,
     * one rule per line as in the default.
     */
    var customDnsRules: String
        get() = getString(Key.CustomDnsRules, "||example.org^\n||reoxclick.com^\n||popcornews.me^")
        set(value) = setString(Key.CustomDnsRules, value)

    var enableBaseFilter: Boolean
        get() = getBoolean(Key.EnableBaseFilter, false)
        set(value) = setBoolean(Key.EnableBaseFilter, value)

    var enableMobileAdsFilter: Boolean
        get() = getBoolean(Key.EnableMobileAdsFilter, false)
        set(value) = setBoolean(Key.EnableMobileAdsFilter, value)

    var enableTrackingProtectionFilter: Boolean
        get() = getBoolean(Key.EnableTrackingProtectionFilter, false)
        set(value) = setBoolean(Key.EnableTrackingProtectionFilter, value)

    var enableSocialMediaFilter: Boolean
        get() = getBoolean(Key.EnableSocialMediaFilter, false)
        set(value) = setBoolean(Key.EnableSocialMediaFilter, value)

    var enableAnnoyancesFilter: Boolean
        get() = getBoolean(Key.EnableAnnoyancesFilter, false)
        set(value) = setBoolean(Key.EnableAnnoyancesFilter, value)

    var customFilteringRules: String
        get() = getString(Key.CustomFilteringRules, "example.org##body\n||rekodpro.com^\n||362b643a66026e.com^\$third-party")
        set(value) = setString(Key.CustomFilteringRules, value)

    var allowListRules: String
        get() = getString(Key.AllowListRules, "vas.samsungapps.com\ndropbox.com\nwhatsapp.net")
        set(value) = setString(Key.AllowListRules, value)

    /**
     * The default is a newline-separated list of package names; an empty string saved here is kept
     * as empty and does not bring the default back.
     */
    var httpsFilteredApps: String
        get() = getString(Key.HttpsFilteredApps, "com.android.chrome\ncom.chrome.beta\ncom.chrome.canary\ncom.chrome.dev\norg.chromium.chrome\ncom.brave.browser\ncom.hsv.freeadblockerbrowser\ncom.microsoft.emmx\ncom.yandex.browser\ncom.yandex.browser.alpha\ncom.yandex.browser.beta\ncom.sec.android.app.sbrowser\ncom.sec.android.app.sbrowser.beta\ncom.yandex.browser.lite\njp.co.fenrir.android.sleipnir\njp.co.fenrir.android.sleipnir_black\njp.co.fenrir.android.sleipnir_test\njp.hazuki.yuzubrowser\norg.mozilla.fennec\norg.mozilla.fennec_aurora\ncn.mozilla.firefox\nmobi.browser.flashfox\nmobi.browser.flfoxpro\norg.adblockplus.browser\norg.iron.srware\norg.mozilla.firefox\norg.mozilla.firefox_beta\ncom.android.browser\ncom.droid.browser\ncom.vionika.firephoenix\ncom.kiwibrowser.browser\norg.bromite.bromite\ncom.vivaldi.browser")
        set(value) = setString(Key.HttpsFilteredApps, value)

    /**
     * The provider is stored as Provider.code, and the default code is AdGuard's (1). Any stored
     * code without a match also reads back as AdGuard through Provider.of.
     */
    open var selectedDnsProvider: Provider
        get() = Provider.of(getInt(Key.DnsProvider, Provider.AdGuard.code))
        set(value) = setInt(Key.DnsProvider, value.code)

    /**
     * apply() updates the in-memory values at once, so a getter called right after sees the new
     * value; the disk write happens in the background and reports no failure.
     */
    private fun setBoolean(key: Key, value: Boolean) {
        androidPrefs.edit().putBoolean(key.value, value).apply()
    }

    private fun setString(key: Key, value: String) {
        androidPrefs.edit().putString(key.value, value).apply()
    }

    private fun setInt(key: Key, value: Int) {
        androidPrefs.edit().putInt(key.value, value).apply()
    }

    private fun getBoolean(key: Key, defaultValue: Boolean): Boolean {
        return androidPrefs.getBoolean(key.value, defaultValue)
    }

    private fun getString(key: Key, defaultValue: String): String {
        // The !! holds because a non-null default is passed and setString only ever stores
        // non-null strings.
        return androidPrefs.getString(key.value, defaultValue)!!
    }

    private fun getInt(key: Key, defaultValue: Int): Int {
        return androidPrefs.getInt(key.value, defaultValue)
    }

    /**
     * Each value is the key actually written to the file, so renaming one makes older saved
     * settings unreachable and they fall back to defaults.
     */
    private enum class Key(val value: String) {
        EnableDnsFilter("enable_dns_filter"),
        CustomDnsRules("custom_dns_rules"),

        EnableBaseFilter("enable_base_filter"),
        EnableMobileAdsFilter("enable_mobile_ads_filter"),
        EnableTrackingProtectionFilter("enable_tracking_protection_filter"),
        EnableSocialMediaFilter("enable_social_media_filter"),
        EnableAnnoyancesFilter("enable_annoyances_filter"),

        CustomFilteringRules("custom_filtering_rules"),
        AllowListRules("allow_list_rules"),

        HttpsFilteredApps("https_filtered_apps"),

        DnsProvider("dns_provider"),
    }
}
