/*
 * Static bridge to native helpers for URL and request classification. The Java wrappers validate
 * input or convert native integer results. The third-party check maps 1 to true, 0 to false and
 * any other code to null. The request-type guesses return a bit mask that ResourceType turns into
 * an enum set or a single value. The remaining methods go straight to native code.
 */
package com.torlanex.filter;

import java.util.EnumSet;

@SuppressWarnings("unused")
public class NativeFilterUtils {
    private static native int isThirdPartyNative(String host, String referrer);

    public static Boolean isThirdParty(String host, String referrer) {
        int isThirdParty = isThirdPartyNative(host, referrer);
        if (isThirdParty == 1) {
            return true;
        }
        if (isThirdParty == 0) {
            return false;
        }

        // Any code other than 0 or 1 ends up here, which is why the return type is a boxed
        // Boolean: unboxing it directly would throw NullPointerException in this case.
        return null;
    }

    private static native int guessRequestTypeFromRequest(String url, boolean referrerBlockedByUrl, boolean isMainFrame, String referrer);
    private static native int guessRequestTypeFromResponse(String url, boolean referrerBlockedByUrl, boolean isMainFrame, String referrer, String contentType);

    public static EnumSet<ResourceType> detectResourceTypes(String url, boolean referrerBlockedByUrl, boolean isMainFrame, String referrer) {
        // Only url is checked, so a null referrer is forwarded to native code unchanged.
        if(url == null) throw new IllegalArgumentException("url");
        return ResourceType.toEnumSet(guessRequestTypeFromRequest(url, referrerBlockedByUrl, isMainFrame, referrer));
    }

    public static EnumSet<ResourceType> detectResourceTypes(String url, boolean referrerBlockedByUrl, boolean isMainFrame, String referrer, String contentType) {
        if(url == null) throw new IllegalArgumentException("url");
        // contentType, like referrer, is forwarded without a null check.
        return ResourceType.toEnumSet(guessRequestTypeFromResponse(url, referrerBlockedByUrl, isMainFrame, referrer, contentType));
    }

    private static native int guessRequestTypeByHtmlElement(String tagName);
    public static ResourceType getRequestTypeByHtmlElement(String tagName) {
        return ResourceType.fromMask(guessRequestTypeByHtmlElement(tagName));
    }

    public static native String getHost(String url);
    public static native String getWhitelistRuleDomain(String ruleText);
    public static native String basicWhitelistRuleWithDomain(String domain);
    public static native String getTld1Domain(String host);
}
