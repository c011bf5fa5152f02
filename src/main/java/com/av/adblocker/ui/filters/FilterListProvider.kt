/*
 * Keeps the app's built-in catalog of filter lists and the six preset groups drawn from it. Every
 * call to list() builds new FilterList objects, with names and descriptions passed through L.t.
 * The group functions pick subsets of that catalog by fixed id sets, keyed by the group constants
 * from FilterListProviderKt. Whether a group is enabled is read from App.preferences, and whether
 * the base filter is on is read from MySettings, so the object itself holds no state. Two helpers
 * format a Date as a date or a clock time for display.
 */
package com.av.adblocker.ui.filters

import com.torlanex.lite.sdk.model.FilterList
import com.av.adblocker.App
import com.av.adblocker.R
import com.av.adblocker.loadables.MySettings
import com.quavero.utilizr.GetText.L
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds no fields, so each function rebuilds its result and callers never share FilterList or
 * FilterGroup instances between calls.
 */
object FilterListProvider {
    /**
     * Each call creates and localizes every entry again, so a caller that mutates a returned
     * FilterList doesn't change later results. The order is display order, not id order: ids 13,
     * 15, 16, 1, 224 and 5 to 9 come after 249. Each id appears only once, so filtering by id
     * yields at most one entry per id.
     */
    fun list() = listOf(
        filterListOf(2, L.t("Total AdBlock Base filter"), L.t("EasyList + Total AdBlock English filter. This filter is necessary for quality ad blocking.")),
        filterListOf(3, L.t("Total AdBlock Tracking Protection filter"), L.t("The most comprehensive list of various online counters and web analytics tools. Use this filter if you do not want your actions on the Internet to be tracked.")),
        filterListOf(4, L.t("Total AdBlock Social Media filter"), L.t("Filter for social media widgets such as 'Like' and 'Share' buttons and more.")),
        filterListOf(14, L.t("Total AdBlock Annoyances filter"), L.t("Blocks irritating elements on web pages including cookie notices, third-party widgets and in-page pop-ups.")),
        filterListOf(11, L.t("Total AdBlock Mobile Ads filter"), L.t("Filter for all known mobile ad networks. Useful for mobile devices.")),
        filterListOf(10, L.t("Filter unblocking search ads and self-promotion"), L.t("Filter that unblocks search (Duckduckgo, Google, Bing, Yahoo) and self-promo ads. Self-promotion definition: when an ad on a website is promoting this very website or other websites/social media/etc closely related to it, such ad is considered a self-promoting one.")),
        filterListOf(17, L.t("Total AdBlock URL Tracking filter"), L.t("Filter that enhances privacy by removing tracking parameters from URLs.")),
        filterListOf(101, L.t("EasyList"), L.t("EasyList is the primary subscription that removes adverts from web pages in English. Already included in Total AdBlock Base filter.")),
        filterListOf(102, L.t("ABPindo"), L.t("Indonesian supplement for EasyList.")),
        filterListOf(103, L.t("Bulgarian list"), L.t("Bulgarian supplement for EasyList.")),
        filterListOf(104, L.t("EasyList China"), L.t("Chinese supplement for EasyList.")),
        filterListOf(105, L.t("EasyList Czech and Slovak"), L.t("Czech and Slovak supplement for EasyList.")),
        filterListOf(106, L.t("EasyList Dutch"), L.t("Dutch supplement for EasyList. Already included in Total AdBlock Dutch filter.")),
        filterListOf(107, L.t("EasyList Germany"), L.t("German supplement for EasyList. Already included in Total AdBlock German filter.")),
        filterListOf(108, L.t("EasyList Hebrew"), L.t("Hebrew supplement for EasyList.")),
        filterListOf(109, L.t("EasyList Italy"), L.t("Italian supplement for EasyList.")),
        filterListOf(110, L.t("EasyList Lithuania"), L.t("Lithuanian supplement for EasyList.")),
        filterListOf(111, L.t("Latvian List"), L.t("Latvian supplement for EasyList.")),
        filterListOf(112, L.t("Liste AR"), L.t("Arabic supplement for EasyList.")),
        filterListOf(113, L.t("Liste FR"), L.t("French supplement for EasyList. Already included in Total AdBlock French filter.")),
        filterListOf(114, L.t("ROList"), L.t("Romanian supplement for EasyList.")),
        filterListOf(115, L.t("RU AdList"), L.t("Russian supplement for EasyList.")),
        filterListOf(118, L.t("EasyPrivacy"), L.t("Privacy protection supplement for EasyList.")),
        filterListOf(119, L.t("Icelandic ABP List"), L.t("Icelandic supplement for EasyList.")),
        filterListOf(120, L.t("AdBlockID"), L.t("Indonesian supplement for EasyList and Total AdBlock Base filter.")),
        filterListOf(121, L.t("Greek AdBlock Filter"), L.t("Greek supplement for EasyList.")),
        filterListOf(122, L.t("Fanboy's Annoyances"), L.t("Removes in-page pop-ups and other annoyances. Includes Fanboy's Social Blocking & EasyList Cookie Lists.")),
        filterListOf(123, L.t("Fanboy's Social Blocking List"), L.t("Hides and blocks social content, social widgets, social scripts and social icons. Already included in Fanboy's Annoyances list.")),
        filterListOf(201, L.t("Web Annoyances Ultralist"), L.t("Blocks annoying web elements and reclaims lost screen real estate.")),
        filterListOf(202, L.t("Thai Ads Filters"), L.t("Filter that blocks ads on Thai sites.")),
        filterListOf(203, L.t("Hungarian filter"), L.t("Hufilter. Filter list that specifically removes ads on websites in the Hungarian language.")),
        filterListOf(204, L.t("Peter Lowe's Blocklist"), L.t("Filter that blocks ads, trackers, and other nasty things.")),
        filterListOf(206, L.t("Xfiles"), L.t("Italian adblock filter list.")),
        filterListOf(207, L.t("Adblock Warning Removal List"), L.t("Removes anti-adblock warnings and other obtrusive messages.")),
        filterListOf(208, L.t("Online Malicious URL Blocklist"), L.t("Blocks domains that are known to be used to propagate malware and spyware.")),
        filterListOf(210, L.t("Spam404"), L.t("This filter protects you from online scams.")),
        filterListOf(212, L.t("RU AdList: Counters"), L.t("RU AdList supplement for trackers blocking.")),
        filterListOf(213, L.t("RU AdList: BitBlock"), L.t("RU AdList supplement for annoyances and socials.")),
        filterListOf(214, L.t("ABPVN List"), L.t("Vietnamese adblock filter list.")),
        filterListOf(215, L.t("Fanboy's Enhanced Tracking List"), L.t("Blocks common tracking scripts such as Omniture, Webtrends, Foresee, Coremetrics, Google Analytics, Touch Clarity and Channel Intelligence.")),
        filterListOf(216, L.t("Official Polish filters for AdBlock, uBlock Origin & Total AdBlock"), L.t("Polish supplement for EasyList.")),
        filterListOf(217, L.t("Polish GDPR-Cookies Filters"), L.t("Polish filter list for cookies blocking.")),
        filterListOf(218, L.t("Estonian List"), L.t("Filter for ad blocking on Estonian sites.")),
        filterListOf(219, L.t("ChinaList+EasyList"), L.t("Adblocking list for China. Note that it does not actually include EasyList.")),
        filterListOf(220, L.t("CJX's Annoyances List"), L.t("Supplement for EasyList China+EasyList and EasyPrivacy.")),
        filterListOf(221, L.t("Polish Social Filters"), L.t("Polish filter list for social widgets, popups, etc.")),
        filterListOf(222, L.t("Adblock-Persian list"), L.t("Persian ad blocking filter list.")),
        filterListOf(223, L.t("Fanboy's Swedish"), L.t("Filter list for websites in Swedish.")),
        filterListOf(225, L.t("Fanboy's Anti-Facebook List"), L.t("Warning, it will break Facebook-based comments on some websites and may also break some Facebook apps or games.")),
        filterListOf(226, L.t("Fanboy's Vietnamese"), L.t("Filter list for websites in Vietnamese.")),
        filterListOf(227, L.t("List-KR"), L.t("Filter that removes ads, trackers, and various scripts from websites with Korean content. Based on Corset, Korean Adblock filter, Youslist. Combined and augmented with Total AdBlock-specific rules for enhanced filtering. This filter is expected to be used alongside with Total AdBlock Base filter.")),
        filterListOf(228, L.t("xinggsf"), L.t("Blocks ads on the Chinese video platforms (MangoTV, DouYu and others).")),
        filterListOf(229, L.t("I don't care about cookies"), L.t("Hides annoying cookie warnings from almost all websites and saves you from unnecessary clicks.")),
        filterListOf(230, L.t("Fanboy's Spanish/Portuguese"), L.t("Filter list for websites in Spanish and Portuguese")),
        filterListOf(231, L.t("EasyList Spanish"), L.t("Spanish supplement for EasyList.")),
        filterListOf(232, L.t("KAD - Anti-Scam"), L.t("Filter that protects against various types of scams, such as mass text messaging, fake online stores, etc.")),
        filterListOf(233, L.t("Adblock List for Finland"), L.t("Finnish ad blocking filter list.")),
        filterListOf(234, L.t("ROLIST2"), L.t("This is a complementary list for ROList with annoyances that are not necessarily banners. It is a very aggressive list and not recommended for beginners.")),
        filterListOf(235, L.t("Iranian filter"), L.t("Ad blocking rules for Iranian/Persian websites.")),
        filterListOf(236, L.t("road-block"), L.t("Romanian ad blocking filter subscription.")),
        filterListOf(237, L.t("Polish Annoyances Filters"), L.t("Filter list that hides and blocks pop-ups, widgets, newsletters, push notifications, arrows, tagged internal links that are off-topic, " +
                "and other irritating elements. Polish GDPR-Cookies Filters is already in it.")),
        filterListOf(238, L.t("Polish Anti Adblock Filters"), L.t("Official Polish filters against Adblock alerts.")),
        filterListOf(239, L.t("Fanboy's Anti-thirdparty Fonts"), L.t("A filter that blocks third-party fonts. It may break the look and design of some websites.")),
        filterListOf(240, L.t("BarbBlock"), L.t("BarbBlock is a content blocking list with standalone browser extensions for Chrome and Firefox. It blacklists sites that have used DMCA takedowns to force removal from other content blocking lists. Such takedowns are categorically invalid, but they can be effective at intimidating small open-source projects into compliance.")),
        filterListOf(241, L.t("EasyList Cookie List"), L.t("Removes cookie and privacy warnings. Already included in Fanboy's Annoyances list.")),
        filterListOf(242, L.t("NoCoin Filter List"), L.t("This filter disables browser-based miners such as coin-hive.")),
        filterListOf(243, L.t("Frellwit's Swedish Filter"), L.t("A filter for uBlock Origin that aims to remove regional Swedish ads, tracking, social media, annoyances, sponsored articles etc.")),
        filterListOf(244, L.t("YousList"), L.t("Filter that blocks ads on Korean sites.")),
        filterListOf(245, L.t("AlleBlock"), L.t("Filter that removes annoying elements from Polish e-commerce sites.")),
        filterListOf(246, L.t("EasyList Polish"), L.t("Polish supplement for EasyList.")),
        filterListOf(247, L.t("Polish Anti-Annoying Special Supplement"), L.t("Filters that block and hide RSS elements and remnants of hidden newsletters combined with social elements on Polish websites.")),
        filterListOf(249, L.t("Dandelion Sprout's Nordic Filters"), L.t("This list covers websites for Norway, Denmark, Iceland, Danish territories, and the Sami indigenous population.")),
        filterListOf(13, L.t("Total AdBlock Turkish filter"), L.t("Filter list that specifically removes ads on websites in Turkish language.")),
        filterListOf(15, L.t("Total AdBlock Filter"), L.t("Filter composed of several other filters (Total AdBlock Base filter, Social Media filter, Tracking Protection filter, Mobile Ads filter, EasyList and EasyPrivacy) and simplified specifically to be better compatible with DNS-level ad blocking.")),
        filterListOf(16, L.t("Total AdBlock French filter"), L.t("Liste FR + Total AdBlock French filter. Filter list that specifically removes ads on websites in French language.")),
        filterListOf(1, L.t("Total AdBlock Russian filter"), L.t("Filter that enables ad blocking on websites in Russian language.")),
        filterListOf(224, L.t("Total AdBlock Chinese filter"), L.t("EasyList China + Total AdBlock Chinese filter. Filter list that specifically removes ads on websites in Chinese language.")),
        filterListOf(5, L.t("Total AdBlock Experimental filter"), L.t("Filter designed to test certain hazardous filtering rules before they are added to the basic filters.")),
        filterListOf(6, L.t("Total AdBlock German filter"), L.t("EasyList Germany + Total AdBlock German filter. Filter list that specifically removes ads on websites in German language.")),
        filterListOf(7, L.t("Total AdBlock Japanese filter"), L.t("Filter that enables ad blocking on websites in Japanese language.")),
        filterListOf(8, L.t("Total AdBlock Dutch filter"), L.t("EasyList Dutch + Total AdBlock Dutch filter. Filter list that specifically removes ads on websites in Dutch language.")),
        filterListOf(9, L.t("Total AdBlock Spanish/Portuguese filter"), L.t("Filter list that specifically removes ads on websites in Spanish and Portuguese languages."))
    )

    /**
     * The result follows catalog order, not the order of the id list. For example, the speed ids
     * 201, 207, 101, 204 come back as 101, 201, 204, 207, because 101 precedes the 2xx entries in
     * list() and 204 precedes 207. Any id that isn't one of the six group constants gives an empty
     * list.
     */
    fun getFiltersInGroup(uniqueId: Int): List<FilterList> {
        return when (uniqueId) {
            // Id 2 is the same entry that isDefaultFilterEnabled checks, so this group always
            // contains the base filter.
            AdBlock_Default_Group -> filterListByIds(listOf(2,3,14,11))
            Adblock_Speed_Group -> filterListByIds(listOf(201,207,101,204))
            Adblock_Privacy_Group -> filterListByIds(listOf(118,215))
            Adblock_Security_Group -> filterListByIds(listOf(208,210))
            Adblock_Cookies_Group -> filterListByIds(listOf(229,241))
            // Ids 4 and 123 are listed in reverse catalog order, so the result is 4 first, then
            // 123.
            Adblock_Social_Group -> filterListByIds(listOf(123,4))
            else -> emptyList()
        }
    }

    /**
     * Rebuilds the whole catalog and runs a linear `in` check per entry, so the cost grows with
     * catalog size times id count. Ids with no catalog entry are silently dropped. Repeated ids
     * don't repeat entries, because each catalog entry is tested only once.
     */
    fun filterListByIds(idsToFilter: List<Int>): List<FilterList> {
        return list().filter { it.filterId in idsToFilter }
    }

    /**
     * A group is itself the list of its member filters, because it extends ArrayList, but it
     * starts empty and must be filled by the caller. Equality and hash code come from ArrayList
     * and compare only the contained filters, so two empty groups with different titles compare
     * equal.
     */
    class FilterGroup(var title: String, var selectedFilterCount: Int, var isEnabled: Boolean = false, var icon: Int, var uniqueId: Int):
        ArrayList<FilterList>()

    /**
     * Every group comes back with a count of zero, disabled and empty, whatever is stored in
     * preferences. Callers fill members with getFiltersInGroup(uniqueId) and read the real state
     * with isFilterGroupEnabled. The Speed and cookie groups share the annoyances icon.
     */
    fun groupList(): List<FilterGroup> {
        return listOf(
            FilterGroup(L.t("AdBlock Default"), 0,false, R.drawable.icon_24px_adblock, AdBlock_Default_Group),
            FilterGroup(L.t("Speed"), 0,false, R.drawable.icon_24px_annoyances, Adblock_Speed_Group),
            FilterGroup(L.t("Privacy"), 0,false, R.drawable.icon_24px_privacy,Adblock_Privacy_Group),
            FilterGroup(L.t("Security"), 0,false, R.drawable.icon_24px_lock,Adblock_Security_Group),
            FilterGroup(L.t("Hide cookie Prompts"), 0,false, R.drawable.icon_24px_annoyances,Adblock_Cookies_Group),
            FilterGroup(L.t("Social Media Widgets"), 0,false, R.drawable.icon_24px_social_widgets,Adblock_Social_Group)
        )
    }

    /**
     * Looks up the base filter id as the string "2", so enabled filter ids are kept as text there
     * and not as the Int filterId.
     */
    fun isDefaultFilterEnabled(): Boolean {
        return MySettings.enabledFilters.contains("2")
    }

    /**
     * The stored enabled state lives in App.preferences, keyed by the group constant.
     * FilterGroup.isEnabled from groupList is always false, so it doesn't reflect this value.
     */
    fun isFilterGroupEnabled(groupUniqueId: Int): Boolean {
        return App.preferences.getFilterGroupEnable(groupUniqueId)
    }

    /**
     * Returns a new, empty and disabled instance, or null when no preset has that id. Changes to
     * it are not seen by later calls.
     */
    fun getFilterGroupById(groupUniqueId: Int): FilterGroup? {
        return groupList().find {
            it.uniqueId == groupUniqueId
        }
    }

    /**
     * Takes a Date, not a long. The pattern gives an unpadded day, abbreviated month and
     * four-digit year in the device's default locale and time zone, so the month name changes with
     * the system language.
     */
    fun convertLongToDate(time: Date): String {
        val myFormat = "d MMM yyyy"
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        val dateFormat = SimpleDateFormat(myFormat)
        return dateFormat.format(time)
    }

    /**
     * Uses a 24-hour, zero-padded hour and minute in the default time zone, so 2:05 in the
     * afternoon prints as 14:05.
     */
    fun convertLongToTime(time: Date): String {
        val myFormat = "HH:mm"
        val dateFormat = SimpleDateFormat(myFormat)
        return dateFormat.format(time)
    }

    /**
     * Builds a FilterList with the given id, name and description. */
    private fun filterListOf(listId: Int, name: String, description: String): FilterList {
        // Only id, name and description are set here. Every other FilterList property keeps
        // whatever default the FilterList constructor gives it.
        val filterList = FilterList()
        filterList.filterId = listId
        filterList.name = name
        filterList.description = description
        return filterList
    }

}
