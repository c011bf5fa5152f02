// Stand-in for the native filtering SDK part "CoreLibs" (the global switches of the native core
// libraries). The JVM has no native core, so the stand-in keeps the flags and answers the
// descriptor limit from the running JVM.
package com.torlanex.corelibs;

import android.content.Context;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.EnumSet;

public class CoreLibs {

    public enum DeveloperModeFlag {
        HTML_ELEMENT_IN_REMOVED_EVENT,
        SCRIPTLETS_DEBUG,
        CONTENTSCRIPT_DEBUG,
        PAGE_DEBUG_COMMENTS
    }

    private static final long DEFAULT_OPEN_DESCRIPTORS_LIMIT = 1024;

    private static volatile EnumSet<DeveloperModeFlag> developerModeFlags = EnumSet.noneOf(DeveloperModeFlag.class);

    public static void setDeveloperModeFlags(EnumSet<DeveloperModeFlag> flags) {
        developerModeFlags = EnumSet.copyOf(flags);
    }

    /**
     * The native core re-reads the network parameters here; the stand-in proxy keeps none, so
     * there is nothing to refresh.
     */
    public static void refreshNetworkParams(Context context) {
    }

    /**
     * The process's limit of open file descriptors.
     */
    public static long getOpenDescriptorsLimit() {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.UnixOperatingSystemMXBean) {
            return ((com.sun.management.UnixOperatingSystemMXBean) os).getMaxFileDescriptorCount();
        }
        return DEFAULT_OPEN_DESCRIPTORS_LIMIT;
    }
}
