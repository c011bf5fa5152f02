// Stand-in for the native filtering SDK part "corelibs.utils.IOUtils", handing on to commons-io.
package com.torlanex.corelibs.utils;

import java.io.Closeable;

public class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }
}
