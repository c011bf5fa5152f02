package com.av.adblocker.ui.shared

import android.content.res.Resources
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import com.av.adblocker.App
import com.av.adblocker.loadables.MySettings
import com.quavero.utilizr.GetText.L

import java.util.Locale

object LanguageSetupHelper {

    const val TAG = "LanguageSetupHelper"

    /**
     * In case the device language matches a supported one, setting the app to
     * use that language too for consistency, not to the one stored in shared prefs.
     */
    fun setAppLangToOneSetOnOs() {
        // Reads the per-app locales held by AppCompat, not the system default locale.
        val curAppLocAsLocaleList = AppCompatDelegate.getApplicationLocales()
        val defaultEN = "en"
        val osLang: String =
            if (curAppLocAsLocaleList != LocaleListCompat.getEmptyLocaleList()) {
                // With several locales the tags are comma-joined, so only the first locale's
                // prefix is used, e.g. "en-US,fr-FR" gives "en".
                var langMainTag = curAppLocAsLocaleList.toLanguageTags()
                langMainTag = langMainTag.substring(0, 2) // e.g., "en" from "en-US"

                // Only a supported tag exactly equal to the two-letter prefix matches; anything
                // else falls back to English.
                val match =
                    L.supportedLanguagesSorted.firstOrNull { it.ietfLanguageTag == langMainTag.lowercase(Locale.getDefault()) }
                match?.ietfLanguageTag ?: defaultEN
            } else {
                defaultEN
            }

        // Only update if the +app's current+ language isn't already the OS app default language.
        if (L.currentLanguage != osLang) {
            // Setting the language, saving it and signalling run only when the language actually
            // changes.
            L.setLanguage(osLang)
            MySettings.preferredLanguage = L.currentLanguage
            App.instance.performanceStatsForUserAttention?.signalToViewModelThatLanguageHasChanged()
        }
    }


    /**
     * Throws [IllegalArgumentException] if language not supported in App.
     */
    @Throws(IllegalArgumentException::class)
    fun setAppLanguage(ietfLanguageTag: String, storeInSharedPref: Boolean = true) {
        Log.d(TAG, "supported languages:" + L.supportedLanguagesSorted)
        // An empty tag or an empty supported list skips the loop and ends in the exception below.
        if(ietfLanguageTag.isNotEmpty() && L.supportedLanguagesSorted.isNotEmpty()) {
            for (supLang in L.supportedLanguagesSorted) {
                if (supLang.ietfLanguageTag == ietfLanguageTag) {
                    // Returning here skips the signal, the save and the AppCompat locale update.
                    if (ietfLanguageTag == L.currentLanguage) {
                        Log.d(TAG, "Attempt to change the App language to the same one it is already using. Ignoring the request.")
                        return // already set to the desired language.
                    }
                    App.instance.performanceStatsForUserAttention?.signalToViewModelThatLanguageHasChanged()
                    L.setLanguage(ietfLanguageTag)
                    if(storeInSharedPref) {
                        // Save the change in shared pref
                        MySettings.preferredLanguage = L.currentLanguage
                    }
                    // Applies the language app-wide through AppCompat as well as through L.
                    val appLocale = LocaleListCompat.forLanguageTags(ietfLanguageTag)
                    AppCompatDelegate.setApplicationLocales(appLocale)
                    return
                }
            }
        }
        throw IllegalArgumentException("Language tag '$ietfLanguageTag' is not supported in the App")
    }

    // private function to handle common code
    private fun attemptToSetLanguage(fallbackIetfLanguageTag: String) {
        try {
            // expected normal flow, call with the language stored in shared preferences
            setAppLanguage(ietfLanguageTag = MySettings.preferredLanguage,
                           storeInSharedPref = false)
        } catch (e: IllegalArgumentException) {
            // this means the language in shared preferences is not supported. This can happen
            // if the language support is removed in the App.
            Log.d(TAG,
                  "Error setting App language from shared preferences. Value in shared " +
                          "preferences: ${MySettings.preferredLanguage} Error: ${e.message}"
            )
            // Let's try setting it to one that's supported by the App
            try {
                // A fallback that succeeds replaces the stored preference.
                setAppLanguage(fallbackIetfLanguageTag, true)
            } catch (e: IllegalArgumentException) {
                // this means the fallback language is not supported in the App either.
                Log.d(TAG,
                      "Error setting App language to fallback language. value in fallback " +
                              "language: $fallbackIetfLanguageTag Error: ${e.message}"
                )

                // finally, if none of the above two cases work out set it to English
                setAppLanguage("en", true)
            }
        }
    }

    private fun setAppLangFromSharedPref(fallbackIetfLanguageTag: String) {
        // Below 33 the stored language is reapplied on every start. From 33 it is applied only on
        // the first launch, and later launches leave it alone.
        if (Build.VERSION.SDK_INT < 33) {
            // simple case
            attemptToSetLanguage(fallbackIetfLanguageTag)
        } else {
            // for SDK 33+, only set the language on the first launch.
            if (MySettings.firstLaunchInAndroid13Plus) {
                attemptToSetLanguage(fallbackIetfLanguageTag)
            }
        }
    }

    fun setAppLangAtStartup(resources: Resources,
                            calledPostActivityOnCreate: Boolean) {
        // Exactly one of the two startup calls does the work for a given SDK level.
        if ((calledPostActivityOnCreate && Build.VERSION.SDK_INT < 33) ||
            (!calledPostActivityOnCreate && Build.VERSION.SDK_INT >= 33)
        ) {
            // do nothing: for SDK 33+ only the call made post activity onCreate() is handled,
            // for older SDKs only the other one.
            return
        }

        // The system's primary language is used as the fallback, e.g. "de" for "de-DE". Below API
        // 24 only the single locale field exists.
        val fallbackIetfLanguageTag: String =
            if (Build.VERSION.SDK_INT < 24) resources
                .configuration
                .locale
                .language
            else resources.configuration.locales[0].language

        setAppLangFromSharedPref(fallbackIetfLanguageTag)

    } // setAppLangAtStartup END
}
