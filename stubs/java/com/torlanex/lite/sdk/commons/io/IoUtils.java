// Stand-in for the native filtering SDK part "lite.sdk.commons.io.IoUtils", handing on to
// commons-io.
package com.torlanex.lite.sdk.commons.io;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }
}
