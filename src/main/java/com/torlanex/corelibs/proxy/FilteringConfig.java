/*
 * Holds the settings for a filtering proxy as a tree of plain mutable beans. The top-level object
 * keeps global switches, such as ad blocking and the locale, plus a list of filter lists, an array
 * of userscripts and one sub-object per feature area. No class here validates, defaults or copies
 * what it is given, so any field that is never set keeps Java's default of false, 0 or null, and
 * readers must cope with null sub-objects. Getters and setters pass the same object references
 * through, so a list, array or sub-object handed in stays shared with the caller. UserscriptConfig
 * is the one type whose values cannot change after construction.
 */
package com.torlanex.corelibs.proxy;

import java.util.List;

public class FilteringConfig {

    /**
     * One entry of the top-level filters list: a numeric list id, that list's text and two
     * per-list flags. Nothing here ties listId to the entry's position in the list, so duplicate
     * or missing ids are not detected.
     */
    public static class FilterConfig {

        private int listId;

        /**
         * The whole filter list text is kept in one String; it is null until setContent is called.
         */
        private String content;

        private boolean trusted;

        /**
         * Like trusted, this flag defaults to false and is only a stored value; this class draws
         * no conclusion from it.
         */
        private boolean strictBlocked;

        public int getListId() {
            return listId;
        }

        public void setListId(int listId) {
            this.listId = listId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Boolean getters in this class use the get prefix, while ClickedLinksInterceptionConfig,
         * AntiDpiConfig and the top level use is. Keep this in mind if the beans are read by
         * property name.
         */
        public boolean getTrusted() {
            return trusted;
        }

        public void setTrusted(boolean trusted) {
            this.trusted = trusted;
        }

        public boolean getStrictBlocked() {
            return strictBlocked;
        }

        public void setStrictBlocked(boolean strictBlocked) {
            this.strictBlocked = strictBlocked;
        }
    }

    /**
     * Two independent switches that both default to false. Nothing stops them being set together.
     */
    public static class ClickedLinksInterceptionConfig {

        private boolean subscriptionEnabled;

        private boolean userscriptEnabled;

        public boolean isSubscriptionEnabled() {
            return subscriptionEnabled;
        }

        public void setSubscriptionEnabled(boolean subscriptionEnabled) {
            this.subscriptionEnabled = subscriptionEnabled;
        }

        public boolean isUserscriptEnabled() {
            return userscriptEnabled;
        }

        public void setUserscriptEnabled(boolean userscriptEnabled) {
            this.userscriptEnabled = userscriptEnabled;
        }
    }

    /**
     * Stores only a location string. This class does not check that it names anything usable; it
     * is null until set.
     */
    public static class HarWriter {
        private String location;

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * A single flag; a Safebrowsing object created without calling the setter reports false.
     */
    public static class Safebrowsing {

        private boolean sendAnonymousStatistics;

        public void setSendAnonymousStatistics(boolean sendAnonymousStatistics) {
            this.sendAnonymousStatistics = sendAnonymousStatistics;
        }

        public boolean getSendAnonymousStatistics() {
            return sendAnonymousStatistics;
        }
    }

    /**
     * Most boolean switches here have a companion value that is stored separately: a minutes count
     * for each cookie flag, and a custom string for hideIp, the referrer flag and hideUserAgent.
     * The two are not linked, so a nonzero minutes count or a custom string can be present while
     * its flag is false. Readers decide which value wins. antiDpiConfig stays null unless
     * setAntiDpiConfig is called.
     */
    public static class Stealthmode {

        /**
         * Block 3rd party cookies.
         */
        private boolean blockThirdPartyCookies;
        /**
         * Time limit for 3rd party cookies. In minutes.
         */
        private int blockThirdPartyCookiesMin;
        /**
         * Block first party cookies.
         */
        private boolean blockFirstPartyCookies;
        /**
         * Time limit for first party cookies. In minutes.
         */
        private int blockFirstPartyCookiesMin;
        /**
         * Disable 3rd party cache.
         */
        private boolean disableThirdPartyCache;
        /**
         * Remove X_CLIENT_DATA header.
         */
        private boolean removeXClientDataHeader;
        /**
         * Send Do Not Track (Tracking) signals.
         */
        private boolean sendDoNotTrackSignals;
        /**
         * Hide IP address.
         */
        private boolean hideIp;
        /**
         * Custom IP to use.
         */
        private String customIp;
        /**
         * Block authorization data sending for 3rd parties.
         */
        private boolean blockThirdPartyAuthorization;
        /**
         * Hide search queries.
         */
        private boolean hideSearchQueries;
        /**
         * Remove Referer header from third party requests.
         */
        private boolean removeReferrerFromThirdPartyRequests;
        /**
         * Custom referrer to use.
         */
        private String customReferrer;
        /**
         * Enable user agent emulation.
         */
        private boolean hideUserAgent;
        /**
         * User agent to use.
         */
        private String customUserAgent;
        /**
         * Block WebRTC.
         */
        private boolean blockWebRtc;

        /**
         * Block browser Location API.
         */
        private boolean blockBrowserLocationApi;

        /**
         * Block browser Push API.
         */
        private boolean blockBrowserPushApi;

        /**
         * Block browser Flash.
         */
        private boolean blockBrowserFlash;

        /**
         * Block browser Java.
         */
        private boolean blockBrowserJava;

        /**
         * Anti DPI.
         */
        private AntiDpiConfig antiDpiConfig;

        public boolean getBlockThirdPartyCookies() {
            return blockThirdPartyCookies;
        }

        public void setBlockThirdPartyCookies(boolean blockThirdPartyCookies) {
            this.blockThirdPartyCookies = blockThirdPartyCookies;
        }

        /**
         * Returns the minutes value exactly as stored. With no range check, 0 or a negative number
         * comes back unchanged, and 0 is also what an unset field reads as.
         */
        public int getBlockThirdPartyCookiesMin() {
            return blockThirdPartyCookiesMin;
        }

        /**
         * Accepts any int, so the caller must supply a value in minutes that makes sense, for
         * example 30 rather than 1800 seconds.
         */
        public void setBlockThirdPartyCookiesMin(int blockThirdPartyCookiesMin) {
            this.blockThirdPartyCookiesMin = blockThirdPartyCookiesMin;
        }

        public boolean getBlockFirstPartyCookies() {
            return blockFirstPartyCookies;
        }

        public void setBlockFirstPartyCookies(boolean blockFirstPartyCookies) {
            this.blockFirstPartyCookies = blockFirstPartyCookies;
        }

        /**
         * Has the same rules as the third-party minutes value. A default of 0 cannot be told apart
         * from an explicit 0.
         */
        public int getBlockFirstPartyCookiesMin() {
            return blockFirstPartyCookiesMin;
        }

        public void setBlockFirstPartyCookiesMin(int blockFirstPartyCookiesMin) {
            this.blockFirstPartyCookiesMin = blockFirstPartyCookiesMin;
        }

        public boolean getDisableThirdPartyCache() {
            return disableThirdPartyCache;
        }

        public void setDisableThirdPartyCache(boolean disableThirdPartyCache) {
            this.disableThirdPartyCache = disableThirdPartyCache;
        }

        public boolean getRemoveXClientDataHeader() {
            return removeXClientDataHeader;
        }

        public void setRemoveXClientDataHeader(boolean removeXClientDataHeader) {
            this.removeXClientDataHeader = removeXClientDataHeader;
        }

        public boolean getSendDoNotTrackSignals() {
            return sendDoNotTrackSignals;
        }

        public void setSendDoNotTrackSignals(boolean sendDoNotTrackSignals) {
            this.sendDoNotTrackSignals = sendDoNotTrackSignals;
        }

        public boolean getHideIp() {
            return hideIp;
        }

        public void setHideIp(boolean hideIp) {
            this.hideIp = hideIp;
        }

        /**
         * Returns null unless set. An empty string and null are separate stored states here.
         */
        public String getCustomIp() {
            return customIp;
        }

        public void setCustomIp(String customIp) {
            this.customIp = customIp;
        }

        public boolean getBlockThirdPartyAuthorization() {
            return blockThirdPartyAuthorization;
        }

        public void setBlockThirdPartyAuthorization(boolean blockThirdPartyAuthorization) {
            this.blockThirdPartyAuthorization = blockThirdPartyAuthorization;
        }

        public boolean getHideSearchQueries() {
            return hideSearchQueries;
        }

        public void setHideSearchQueries(boolean hideSearchQueries) {
            this.hideSearchQueries = hideSearchQueries;
        }

        public boolean getRemoveReferrerFromThirdPartyRequests() {
            return removeReferrerFromThirdPartyRequests;
        }

        public void setRemoveReferrerFromThirdPartyRequests(boolean removeReferrerFromThirdPartyRequests) {
            this.removeReferrerFromThirdPartyRequests = removeReferrerFromThirdPartyRequests;
        }

        /**
         * Returns the stored string as given, with no trimming or format check.
         */
        public String getCustomReferrer() {
            return customReferrer;
        }

        public void setCustomReferrer(String customReferrer) {
            this.customReferrer = customReferrer;
        }

        public boolean getHideUserAgent() {
            return hideUserAgent;
        }

        public void setHideUserAgent(boolean hideUserAgent) {
            this.hideUserAgent = hideUserAgent;
        }

        /**
         * Returns the custom string as given. Whether it is used alongside getHideUserAgent is
         * left to the reader.
         */
        public String getCustomUserAgent() {
            return customUserAgent;
        }

        public void setCustomUserAgent(String customUserAgent) {
            this.customUserAgent = customUserAgent;
        }

        public boolean getBlockWebRtc() {
            return blockWebRtc;
        }

        public void setBlockWebRtc(boolean blockWebRtc) {
            this.blockWebRtc = blockWebRtc;
        }

        public boolean getBlockBrowserLocationApi() {
            return blockBrowserLocationApi;
        }

        public void setBlockBrowserLocationApi(boolean blockBrowserLocationApi) {
            this.blockBrowserLocationApi = blockBrowserLocationApi;
        }

        public boolean getBlockBrowserPushApi() {
            return blockBrowserPushApi;
        }

        public void setBlockBrowserPushApi(boolean blockBrowserPushApi) {
            this.blockBrowserPushApi = blockBrowserPushApi;
        }

        public boolean getBlockBrowserFlash() {
            return blockBrowserFlash;
        }

        public void setBlockBrowserFlash(boolean blockBrowserFlash) {
            this.blockBrowserFlash = blockBrowserFlash;
        }

        public boolean getBlockBrowserJava() {
            return blockBrowserJava;
        }

        public void setBlockBrowserJava(boolean blockBrowserJava) {
            this.blockBrowserJava = blockBrowserJava;
        }

        public AntiDpiConfig getAntiDpiConfig() {
            return antiDpiConfig;
        }

        /**
         * Stores the reference itself, so later changes made to the passed AntiDpiConfig show
         * through this Stealthmode.
         */
        public void setAntiDpiConfig(AntiDpiConfig antiDpiConfig) {
            this.antiDpiConfig = antiDpiConfig;
        }

        /**
         * Three int tuning values and one flag, all unchecked raw values that default to 0 or
         * false. A reader cannot tell an unset size from an explicit 0.
         */
        public static class AntiDpiConfig {
            private int clientHelloSplitFragmentSize;
            private int httpSplitFragmentSize;
            private boolean httpSpaceJuggling;
            private int splitDelayMs;

            public int getClientHelloSplitFragmentSize() {
                return clientHelloSplitFragmentSize;
            }

            public void setClientHelloSplitFragmentSize(int clientHelloSplitFragmentSize) {
                this.clientHelloSplitFragmentSize = clientHelloSplitFragmentSize;
            }

            public int getHttpSplitFragmentSize() {
                return httpSplitFragmentSize;
            }

            public void setHttpSplitFragmentSize(int httpSplitFragmentSize) {
                this.httpSplitFragmentSize = httpSplitFragmentSize;
            }

            public boolean isHttpSpaceJuggling() {
                return httpSpaceJuggling;
            }

            public void setHttpSpaceJuggling(boolean httpSpaceJuggling) {
                this.httpSpaceJuggling = httpSpaceJuggling;
            }

            public int getSplitDelayMs() {
                return splitDelayMs;
            }

            public void setSplitDelayMs(int splitDelayMs) {
                this.splitDelayMs = splitDelayMs;
            }
        }
    }

    /**
     * The whitelist and blacklist are each held as one String, not as a collection. This class
     * does no splitting or parsing of entries, and both are null until set.
     */
    public static class ParentalControl {

        private boolean safeSearchEnabled;

        private boolean blockExecutablesDownload;

        /**
         * Stored and returned exactly as given, with no transformation in this class.
         */
        private String password;

        private String whitelist;

        private String blacklist;

        private boolean blockAdultWebsites;

        public boolean getSafeSearchEnabled() {
            return safeSearchEnabled;
        }

        public void setSafeSearchEnabled(boolean safeSearchEnabled) {
            this.safeSearchEnabled = safeSearchEnabled;
        }


        public boolean getBlockExecutablesDownload() {
            return blockExecutablesDownload;
        }

        public void setBlockExecutablesDownload(boolean blockExecutablesDownload) {
            this.blockExecutablesDownload = blockExecutablesDownload;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getWhitelist() {
            return whitelist;
        }

        public void setWhitelist(String whitelist) {
            this.whitelist = whitelist;
        }

        public String getBlacklist() {
            return blacklist;
        }

        public void setBlacklist(String blacklist) {
            this.blacklist = blacklist;
        }

        public boolean getBlockAdultWebsites() {
            return blockAdultWebsites;
        }

        public void setBlockAdultWebsites(boolean blockAdultWebsites) {
            this.blockAdultWebsites = blockAdultWebsites;
        }
    }

    /**
     * Has no setters, so both strings are fixed once the constructor runs. Neither argument is
     * null-checked.
     */
    public static class UserscriptConfig {

        private String metaData;

        private String userjsData;

        /**
         * Argument order matters: metaData comes first, then userjsData, and both are String, so
         * the compiler will not catch a swap.
         */
        public UserscriptConfig(String metaData, String userjsData) {
            this.metaData = metaData;
            this.userjsData = userjsData;
        }

        public String getMetaData() {
            return metaData;
        }

        public String getUserjsData() {
            return userjsData;
        }
    }

    private boolean adBlockingEnabled;

    private String locale;

    /**
     * Null until setFilters is called. An unset list and an empty list are different states here.
     */
    private List<FilterConfig> filters;

    private boolean adguardHeadersEnabled;

    private ClickedLinksInterceptionConfig clickedLinksInterception;

    private HarWriter har;

    private Safebrowsing safebrowsing;

    private Stealthmode stealthmode;

    private ParentalControl parentalControl;

    /**
     * Kept as an array rather than a List, and null until setUserscripts is called.
     */
    private UserscriptConfig[] userscripts;

    public boolean isAdBlockingEnabled() {
        return adBlockingEnabled;
    }

    public void setAdBlockingEnabled(boolean adBlockingEnabled) {
        this.adBlockingEnabled = adBlockingEnabled;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Returns the same list object, not a copy, so callers that add or remove entries change this
     * configuration.
     */
    public List<FilterConfig> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterConfig> filters) {
        this.filters = filters;
    }

    public boolean isAdguardHeadersEnabled() {
        return adguardHeadersEnabled;
    }

    public void setAdguardHeadersEnabled(boolean adguardHeadersEnabled) {
        this.adguardHeadersEnabled = adguardHeadersEnabled;
    }

    /**
     * The getter name ends in Configuration, while the setter below ends in Config. Search for
     * both when looking for uses.
     */
    public ClickedLinksInterceptionConfig getClickedLinksInterceptionConfiguration() {
        return clickedLinksInterception;
    }

    public void setClickedLinksInterceptionConfig(ClickedLinksInterceptionConfig conf) {
        this.clickedLinksInterception = conf;
    }

    /**
     * The getter reads HarWrite, while the setter reads HarWriter. Both touch the same har field.
     */
    public HarWriter getHarWriteConfig() {
        return har;
    }

    public void setHarWriterConfig(HarWriter conf) {
        this.har = conf;
    }

    public Safebrowsing getSafebrowsingConfig() {
        return safebrowsing;
    }

    public void setSafebrowsingConfig(Safebrowsing conf) {
        this.safebrowsing = conf;
    }

    public Stealthmode getStealthmodeConfig() {
        return stealthmode;
    }

    public void setStealthmodeConfig(Stealthmode conf) {
        this.stealthmode = conf;
    }

    public ParentalControl getParentalControlConfig() {
        return parentalControl;
    }

    public void setParentalControlConfig(ParentalControl conf) {
        this.parentalControl = conf;
    }

    /**
     * Returns the stored array itself, so element changes made by callers show through here.
     */
    public UserscriptConfig[] getUserscripts() {
        return userscripts;
    }

    public void setUserscripts(UserscriptConfig[] userscripts) {
        this.userscripts = userscripts;
    }
}
