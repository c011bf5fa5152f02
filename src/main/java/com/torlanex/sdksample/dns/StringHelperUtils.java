/*
 * Removes one trailing suffix; strings without it, including null, are returned unchanged.
 */
package com.torlanex.sdksample.dns;

import org.apache.commons.lang3.StringUtils;

public class StringHelperUtils {
    public static String trimSuffix(String suf, String str) {
        if (StringUtils.endsWith(str, suf)) {
            return StringUtils.substringBeforeLast(str, suf);
        }
        return str;
    }
}
