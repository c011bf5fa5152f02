/*
 * Counts blocked ads, trackers, web requests and DNS requests, both over the app's lifetime and
 * for the current day, from events sent by the filtering and DNS libraries. Each addEvent overload
 * routes one event to the matching increase methods, and those bump the lifetime and daily
 * counters. Lifetime counters publish through LiveData, while each change to a daily counter
 * rebuilds the stats notification. setupStatsDisplay must run first, because it loads saved values
 * and starts a timer that writes changed counters to SharedPreferences every five minutes. Before
 * saving or incrementing, the code checks the stored midnight timestamp and zeroes the daily
 * counters once it is more than 24 hours old.
 */
package com.av.adblocker.data.stats

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.corelibs.proxy.RequestStatus
import com.torlanex.dnslibs.proxy.DnsRequestProcessedEvent
import com.torlanex.sdksample.filtering.CoreLibsEvent
import com.torlanex.sdksample.filtering.EventType
import com.av.adblocker.MainActivity
import com.av.adblocker.R
import com.av.adblocker.notification.CoreContent
import com.av.adblocker.notification.NotificationType
import com.av.adblocker.notification.NotificationsHelper
import com.av.adblocker.utils.MiscellaneousHelpers
import com.quavero.utilizr.GetText.L
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds all counters in memory; SharedPreferences is only read in loadStatsRelatedData and written
 * in saveBlockStats and resetDailyStatsCounters.
 */
class PerformanceStatsForUserAttention(
    val appContext: Context,
) {
    // region VARIABLES & PROPERTIES
    private var statsDataStoredInSharedPreferences: SharedPreferences? = null
    /**
     * Stays null until scheduleSaveBlockStats runs, which is how repeated setup calls avoid
     * starting a second timer.
     */
    private var persistenceTimer: Timer? = null
    private val applicationScopeForStats =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Emits Unit only as a signal; observers react to the emission itself, not to the value.
     */
    private val _changeLanguageThatTextIsShownInTrigger = MutableLiveData(Unit)
    val changeLanguageThatTextIsShownInTrigger: LiveData<Unit>
        get() = _changeLanguageThatTextIsShownInTrigger

    fun signalToViewModelThatLanguageHasChanged() {
        // Uses setValue rather than postValue, so LiveData requires this to be called on the main
        // thread.
        _changeLanguageThatTextIsShownInTrigger.value = Unit
    }

    /**
     * Starts true, so no stats notification is posted until other code sets this to false.
     */
    internal var redStatusOnDashBoardShowing: Boolean = true

    // TOTAL

    // region TOTAL ADS BLOCKED EVER
    private var totalAdsBlockedEver: Long = 0
        set(value) {
            field = value
            // postValue can be called from any thread, including the timer and event threads. If
            // several values are posted before the main thread runs, observers see only the latest
            // one.
            _totalAdsBlockedEverLiveData.postValue(value)
        }

    private val _totalAdsBlockedEverLiveData: MutableLiveData<Long> = MutableLiveData(0L)
    val totalAdsBlockedEverLiveData: LiveData<Long>
        get() = _totalAdsBlockedEverLiveData
    // endregion

    // region TOTAL TRACKERS BLOCKED EVER
    private var totalTrackersBlockedEver: Long = 0
        set(value) {
            field = value
            _totalTrackersBlockedEverLiveData.postValue(value)
        }

    private val _totalTrackersBlockedEverLiveData: MutableLiveData<Long> = MutableLiveData(0L)
    val totalTrackersBlockedEverLiveData: LiveData<Long>
        get() = _totalTrackersBlockedEverLiveData
    // endregion

    // Filter list IDs whose matches are counted as blocked trackers.
    val trackingProtectionFilterIDsList = listOf(3, 204, 212, 215, 227, 243, 15, 17)

    // region TOTAL WEB REQUESTS BLOCKED EVER
    private var totalWebRequestsBlockedEver: Long = 0
        set(value) {
            field = value
            _totalWebRequestsBlockedEverLiveData.postValue(value)
        }

    private val _totalWebRequestsBlockedEverLiveData: MutableLiveData<Long> = MutableLiveData(0L)
    val totalWebRequestsBlockedEverLiveData: LiveData<Long>
        get() = _totalWebRequestsBlockedEverLiveData
    // endregion

    // region TOTAL DNS REQUESTS BLOCKED EVER
    private var totalDnsRequestsBlockedEver: Long = 0
        set(value) {
            field = value
            _totalDnsRequestsBlockedEverLiveData.postValue(value)
        }

    private val _totalDnsRequestsBlockedEverLiveData: MutableLiveData<Long> = MutableLiveData(0L)
    val totalDnsRequestsBlockedEverLiveData: LiveData<Long>
        get() = _totalDnsRequestsBlockedEverLiveData
    // endregion

    // TODAY
    // region TOTAL ADS BLOCKED TODAY
    private var totalAdsBlockedToday: Long = 0
        set(value) {
            field = value
            // Every increment and every reset of a daily counter passes through a setter like this
            // one and rebuilds the notification. Resetting all four counters therefore triggers
            // four rebuilds.
            updateDailyStatsNotification()
        }
    // endregion

    // region TOTAL TRACKERS BLOCKED TODAY
    private var totalTrackersBlockedToday: Long = 0
        set(value) {
            field = value
            updateDailyStatsNotification()
        }
    // endregion

    // region TOTAL WEB REQUESTS BLOCKED TODAY
    private var totalWebRequestsBlockedToday: Long = 0
        set(value) {
            field = value
            updateDailyStatsNotification()
        }
    // endregion

    // region TOTAL DNS REQUESTS BLOCKED TODAY
    private var totalDnsRequestsBlockedToday: Long = 0
        set(value) {
            field = value
            updateDailyStatsNotification()
        }
    // endregion

    private var millisFromEpochToMidnightTodayFromSharedPrefs: Long = 0

    /**
     * Holds the values written at the last save, so saveBlockStats can skip unchanged counters. It
     * starts at zero for every key and is not filled by loadStatsRelatedData. As a result, a
     * loaded counter of 500 is written again at the first save, while a counter still at 0 is not
     * written.
     */
    private var lastStatValuesSavedToSharedPreferences = hashMapOf<String, Long>(
        "TotalAdsBlockedEver" to 0L,
        "TotalTrackersBlockedEver" to 0L,
        "TotalWebRequestsBlockedEver" to 0L,
        "TotalDnsRequestsBlockedEver" to 0L,
        "TotalAdsBlockedToday" to 0L,
        "TotalTrackersBlockedToday" to 0L,
        "TotalWebRequestsBlockedToday" to 0L,
        "TotalDnsRequestsBlockedToday" to 0L
    )
    // endregion

    // region CORE API EVENT HANDLERS
    @Synchronized
    fun addEvent(event: DnsRequestProcessedEvent) {
        // Both increase calls look at the same event independently. A DNS event can therefore
        // count as an ad, a tracker, both, or neither.
        increaseTotalAdsBlocked(event)
        increaseTotalTrackersBlocked(event)
        Log.d("DnsRequestProcessed", event.toString())
    }

    @Synchronized
    fun addEvent(event: CoreLibsEvent) {
        increaseTotalAdsBlocked(event)
        increaseTotalBlockedWebRequests(event)
        incrementTotalDnsRequestsBlockedCountersWhenRight(event)
        Log.d("CoreLibsEvent", event.toString())
    }
    // endregion

    // REGION SETUP INITIALISE PERFORMANCE of BLOCKING stats AND NOTIFICATION
    internal fun setupStatsDisplay() {
        // Loading has to happen before the timer starts. Otherwise the first save would compare
        // against counters that have not been loaded yet, and a daily reset would use a midnight
        // timestamp of 0.
        loadStatsRelatedData()
        // Periodically persist the stats to shared preferences.
        scheduleSaveBlockStats()
    }

    /**
     * Each value is assigned through its property setter. Lifetime values are therefore posted to
     * LiveData, and each daily value triggers a notification rebuild while loading.
     */
    private fun loadStatsRelatedData() {
        val specificPrefsForStatsSharedPrefs =
            appContext.getSharedPreferences(
                "com.totaladblock.adblocker.stats_related_data",
                Context.MODE_PRIVATE
            )

        statsDataStoredInSharedPreferences = specificPrefsForStatsSharedPrefs

        specificPrefsForStatsSharedPrefs?.let { prefs ->
            // 0 is the default when nothing has been stored yet.
            totalAdsBlockedEver =
                prefs.getLong(appContext.getString(R.string.total_ads_blocked_ever), 0L)
            totalTrackersBlockedEver =
                prefs.getLong(appContext.getString(R.string.total_trackers_blocked_ever), 0L)
            totalWebRequestsBlockedEver =
                prefs.getLong(appContext.getString(R.string.total_web_requests_blocked_ever), 0L)
            totalDnsRequestsBlockedEver =
                prefs.getLong(appContext.getString(R.string.total_dns_requests_blocked_ever), 0L)
            totalAdsBlockedToday =
                prefs.getLong(appContext.getString(R.string.total_ads_blocked_today), 0L)
            totalTrackersBlockedToday =
                prefs.getLong(appContext.getString(R.string.total_trackers_blocked_today), 0L)
            totalWebRequestsBlockedToday =
                prefs.getLong(appContext.getString(R.string.total_web_requests_blocked_today), 0L)
            totalDnsRequestsBlockedToday =
                prefs.getLong(appContext.getString(R.string.total_dns_requests_blocked_today), 0L)
            // A missing timestamp reads as 0. The first daily check then sees a gap of more than
            // 24 hours, zeroes today's counters and stores a fresh midnight.
            millisFromEpochToMidnightTodayFromSharedPrefs =
                prefs.getLong(
                    appContext.getString(R.string.time_in_millis_from_epoch_to_midnight_today),
                    0
                )
        }
    }

    @Synchronized
    internal fun updateDailyStatsNotification() {
        // Returns before building any content, so nothing is posted while the red status flag is
        // set.
        if (redStatusOnDashBoardShowing) return

        val notificationTitle = L.t("Blocking ads and trackers")

        // Only the web and DNS daily counts go into the data-saved figure. How they are combined
        // and formatted is left to MiscellaneousHelpers.
        val aggregatedTotalsForDisplay = MiscellaneousHelpers.aggregateDataSavedAndFormat(
            totalWebRequestsBlockedToday,
            totalDnsRequestsBlockedToday
        )
        // The blocked figure is ads plus trackers for today. For example, 12 ads and 5 trackers
        // show as 17 in placeholder {0}.
        val pseudoMarketingMessage = L.t(
            "Today · Blocked {0} Data saved: {1} ",
            totalAdsBlockedToday + totalTrackersBlockedToday,
            aggregatedTotalsForDisplay
        )

        val intentMainActivity = Intent(appContext, MainActivity::class.java).apply {
            // Start if it isn't already running in the foreground, otherwise bring it to the
            // foreground.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        val statusStyleContent = CoreContent(
            NotificationType.STATS,
            notificationTitle,
            pseudoMarketingMessage,
            intentMainActivity
        )

        // Hands the content to NotificationsHelper, which performs the notification permission
        // check before posting.
        NotificationsHelper.beginPostNotifPermCheck(statusStyleContent)
    }

    internal fun cancelDailyStatsNotification() {
        with(NotificationManagerCompat.from(appContext)) {
            cancel(1)
        }
    }

    // Saves the performance stats every five minutes, starting now.
    private fun scheduleSaveBlockStats() {
        // Scheduling starts at the current time, so the first save runs right away, followed by
        // one save every 300_000 ms.
        if (persistenceTimer == null) {
            persistenceTimer = Timer().also {
                it.scheduleAtFixedRate(object : TimerTask() {
                    // Runs on the Timer's own background thread. The @Synchronized on
                    // saveBlockStats keeps it from running at the same time as event handling.
                    override fun run() = saveBlockStats()
                }, Date(System.currentTimeMillis()), 300_000L)
            }
        }
    }

    // region HANDLE STORING STATS IN SHARED PREFS AND TODAY-SPECIFIC RESET LOGIC
    // Called by the persistence timer and after resetting all stats.
    @Synchronized
    internal fun saveBlockStats() {
        // Runs the day-rollover check first, so that if a new day has started the daily counters
        // are zeroed before they are saved.
        resetDailyStatsCounters()

        // Used to save code line on the app, though it's harder to read.
        data class StatToSave(
            val lastSavedValue: Long?,
            val lastSavedKey: String,
            val currentValue: Long,
            val sharedPrefsKey: Int,
            val valueToLogInConsole: String,
        )

        // Each entry pairs the map key used in lastStatValuesSavedToSharedPreferences with a
        // string resource id. That id is resolved through getString to get the actual
        // SharedPreferences key.
        val statsToSave = listOf(
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalAdsBlockedEver"],
                "TotalAdsBlockedEver",
                totalAdsBlockedEver,
                R.string.total_ads_blocked_ever,
                "totalAdsBlockedEver"
            ),
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalTrackersBlockedEver"],
                "TotalTrackersBlockedEver",
                totalTrackersBlockedEver,
                R.string.total_trackers_blocked_ever,
                "totalTrackersBlockedEver"
            ),
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalWebRequestsBlockedEver"],
                "TotalWebRequestsBlockedEver",
                totalWebRequestsBlockedEver,
                R.string.total_web_requests_blocked_ever,
                "totalWebRequestsBlockedEver"
            ),
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalDnsRequestsBlockedEver"],
                "TotalDnsRequestsBlockedEver",
                totalDnsRequestsBlockedEver,
                R.string.total_dns_requests_blocked_ever,
                "totalDnsRequestsBlockedEver"
            ),
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalAdsBlockedToday"],
                "TotalAdsBlockedToday",
                totalAdsBlockedToday,
                R.string.total_ads_blocked_today,
                "totalAdsBlockedToday"
            ),
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalTrackersBlockedToday"],
                "TotalTrackersBlockedToday",
                totalTrackersBlockedToday,
                R.string.total_trackers_blocked_today,
                "totalTrackersBlockedToday"
            ),
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalWebRequestsBlockedToday"],
                "TotalWebRequestsBlockedToday",
                totalWebRequestsBlockedToday,
                R.string.total_web_requests_blocked_today,
                "totalWebRequestsBlockedToday"
            ),
            StatToSave(
                lastStatValuesSavedToSharedPreferences["TotalDnsRequestsBlockedToday"],
                "TotalDnsRequestsBlockedToday",
                totalDnsRequestsBlockedToday,
                R.string.total_dns_requests_blocked_today,
                "totalDnsRequestsBlockedToday"
            )
        )

        statsToSave.forEach { stat ->
            // Only write stats that changed since they were last saved.
            if (stat.lastSavedValue == null || stat.lastSavedValue != stat.currentValue) {
                // Each changed counter gets its own edit and apply, and apply writes to disk
                // asynchronously. If there are no preferences, nothing is written, but the
                // in-memory record below is still updated.
                statsDataStoredInSharedPreferences?.edit()
                    ?.putLong(
                        appContext.getString(stat.sharedPrefsKey),
                        stat.currentValue
                    )?.apply()
                lastStatValuesSavedToSharedPreferences[stat.lastSavedKey] =
                    stat.currentValue
                Log.d("App", "Stat saved to Shared Preferences: ${stat.valueToLogInConsole} = ${stat.currentValue})")
            }
        }
    }

    private fun resetDailyStatsCounters() {
        // The reset fires only when the gap is strictly greater than 86_400_000 ms. With a stored
        // midnight M, a check at M + 86_400_000 keeps the counters, while a check at M +
        // 86_400_001 zeroes them. The new midnight value comes from MiscellaneousHelpers.
        val epochRequirementMustMoveTo86400000millis =
            MiscellaneousHelpers.getCurrentDateTimeAsMillisSinceEpoch()

        // If more than 24 hours have passed, proceed to reset data recorded
        // TODAY and re-run the calculation to get and save to shared prefs the time in millis
        // from epoch to the last midnight.
        if ((epochRequirementMustMoveTo86400000millis -
                    millisFromEpochToMidnightTodayFromSharedPrefs) >
            86_400_000
        ) {
            val millisFromEpochToUtcMidnightOrLocalMidnight =
                MiscellaneousHelpers.getDurationInMillisFromEpochToUtcMidnightOrLocalMidnight()

            // Update time in millis since epoch and reset daily data recorded in Total Today's
            // blocked.
            statsDataStoredInSharedPreferences?.edit()?.putLong(
                appContext.getString(R.string.time_in_millis_from_epoch_to_midnight_today),
                millisFromEpochToUtcMidnightOrLocalMidnight
            )?.apply()

            // The in-memory copy is updated together with the stored one, so later checks in this
            // session compare against the new midnight without reading it back from preferences.
            millisFromEpochToMidnightTodayFromSharedPrefs =
                millisFromEpochToUtcMidnightOrLocalMidnight

            // also reset the Today data recorded.
            totalAdsBlockedToday = 0
            // These are assignments through the setters, so each one rebuilds the notification.
            // The zeros are written to preferences at the next saveBlockStats call, not here.
            totalTrackersBlockedToday = 0
            totalWebRequestsBlockedToday = 0
            totalDnsRequestsBlockedToday = 0
        }
    }
    // endregion

    // region HANDLE INCREASING TOTALS FOR STATS

    private fun increaseTotalAdsBlocked(event: DnsRequestProcessedEvent) {
        // Three conditions must all hold to count an ad: at least one matched rule, at least one
        // filter list id, and not a whitelist match.
        if (event.rules.isNullOrEmpty()) return

        val idsForFiltersMatchingHostname = event.filterListIds
        if (idsForFiltersMatchingHostname.isNotEmpty() &&
            // Crucially, the event should not be in the whitelist (useful for malfunctioning
            // websites)
            !event.isWhitelist
        ) {
            // Increase the ad blocked for the life of the download (Ever), plus just for today.
            totalAdsBlockedEver++
            increaseCounterFor(CounterToIncrement.TotalAdsBlockedToday)
            Log.d("App", "Ad Blocked. Domain was: ${event.domain}")
        }
    }

    private fun increaseTotalAdsBlocked(event: CoreLibsEvent) {
        if (event.type == EventType.HtmlElementRemoved) {
            totalAdsBlockedEver++
            increaseCounterFor(CounterToIncrement.TotalAdsBlockedToday)
        }
    }

    /**
     * Tracker counting ignores the rule and whitelist checks used for ads. Any filter list id in
     * trackingProtectionFilterIDsList is enough.
     */
    private fun increaseTotalTrackersBlocked(event: DnsRequestProcessedEvent) {
        val idsForFiltersMatchingHostname = event.filterListIds

        for (filterID in idsForFiltersMatchingHostname) {
            if (filterID in trackingProtectionFilterIDsList) {
                // A tracker has been detected - increase the total trackers stat.
                totalTrackersBlockedEver++
                increaseCounterFor(CounterToIncrement.TotalTrackersBlockedToday)
                // The return counts each event at most once. With ids [5, 15, 3], the check stops
                // at 15 and adds one tracker, not two.
                return
            }
        }
    }

    private fun increaseTotalBlockedWebRequests(event: CoreLibsEvent) {
        // HTML elements are removed/blocked in a web request.
        if (event.type == EventType.HtmlElementRemoved) {
            // The same HtmlElementRemoved event also adds one ad in increaseTotalAdsBlocked, so
            // each removal raises both counters.
            totalWebRequestsBlockedEver++
            increaseCounterFor(CounterToIncrement.TotalWebRequestsBlockedToday)
        }
    }

    private fun incrementTotalDnsRequestsBlockedCountersWhenRight(event: CoreLibsEvent) {
        // If the status is null, nothing is counted. Otherwise a DNS request is counted whenever
        // the status set contains BLOCKED, whatever other flags it has.
        event.requestStatus?.let { requestStatus ->
            if (requestStatus.contains(RequestStatus.BLOCKED)) {
                totalDnsRequestsBlockedEver++
                increaseCounterFor(CounterToIncrement.TotalDnsRequestsBlockedToday)
            }
        }
    }

    private fun increaseCounterFor(counterToIncrement: CounterToIncrement) {
        // The rollover check runs before every daily increment. The first event after a day change
        // therefore starts the new day at 1 instead of adding to yesterday's total.
        resetDailyStatsCounters()

        when (counterToIncrement) {
            CounterToIncrement.TotalAdsBlockedToday -> totalAdsBlockedToday++
            CounterToIncrement.TotalTrackersBlockedToday -> totalTrackersBlockedToday++
            CounterToIncrement.TotalWebRequestsBlockedToday -> totalWebRequestsBlockedToday++
            CounterToIncrement.TotalDnsRequestsBlockedToday -> totalDnsRequestsBlockedToday++
        }
    }
    // endregion

    // region RESET STATS
    fun resetAllStatsToZerosAndPersist() {
        // Resets all of the stats (Over lifetime, Today) and saves them.
        totalAdsBlockedEver = 0
        totalTrackersBlockedEver = 0
        totalWebRequestsBlockedEver = 0
        totalDnsRequestsBlockedEver = 0
        totalAdsBlockedToday = 0
        totalTrackersBlockedToday = 0
        totalWebRequestsBlockedToday = 0
        totalDnsRequestsBlockedToday = 0
        // Saving writes zeros only for counters whose last saved value was not zero. The save runs
        // resetDailyStatsCounters first, which may also store a new midnight timestamp.
        saveBlockStats()
    }
    // endregion
}
