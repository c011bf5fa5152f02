/*
 * Shared constants for the UID and package names given to connections that cannot be attributed to
 * an app.
 */
package com.torlanex.sdksample.filtering;

public class AppRulesConstants {

    /**
     * Same value as the root entry in ReservedApps, so ReservedApps.containsUid returns true for
     * it.
     */
    public static final int UNKNOWN_PACKAGE_UID = 0;

    public static final String SYSTEM_APP_PACKAGE_NAME = "com.torlanex.system";
    public static final String DNS_APP_PACKAGE_NAME = "com.torlanex.dns";
}
