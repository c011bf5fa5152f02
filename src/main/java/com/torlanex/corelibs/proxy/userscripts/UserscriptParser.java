/*
 * Runs native userscript handling: makeMetaJson builds metadata JSON from a script and
 * isUpdateAvailable compares two such JSON strings. The static block runs native init once at
 * class load. download fetches a URL through the DownloadHelper and streams every received chunk
 * into processData, tagged with the caller's nativeCookie handle.
 */
package com.torlanex.corelibs.proxy.userscripts;

import com.torlanex.corelibs.proxy.DownloadHelper;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserscriptParser {
    private static final Logger LOG = LoggerFactory.getLogger(UserscriptParser.class);
    private DownloadHelper downloadHelper;

    static {
        // Runs once when the class loads, so the native side is set up before any native method on
        // an instance can be called.
        init();
    }

    public UserscriptParser(DownloadHelper downloadHelper) {
        this.downloadHelper = downloadHelper;
    }

    /**
     * Reports success as 0 and failure as 1 instead of throwing. Any Throwable, including Errors
     * from processData or the helper, is logged with the URL and turned into 1.
     */
    private int download(String url, long nativeCookie) {
        try {
            // The try-with-resources only ends the stream's scope, because close on this stream
            // does nothing.
            try (OutputStream outputStream = new DownloadTaskOutputStream(nativeCookie)) {
                downloadHelper.download(url, outputStream);
            }
        } catch (Throwable cause) {
            LOG.warn("Error downloading userscript: " + url, cause);
            return 1;
        }
        return 0;
    }

    private static native void init();

    public native String makeMetaJson(String userScript, String fileUrl, boolean strict)
            throws IOException;

    public native boolean isUpdateAvailable(String oldMetaJson, String newMetaJson)
            throws IOException;

    private static native void processData(long nativeCookie, byte[] buffer, int offset, int length)
            throws IOException;

    private static class DownloadTaskOutputStream extends OutputStream {
        private final long nativeCookie;

        DownloadTaskOutputStream(long nativeCookie) {
            this.nativeCookie = nativeCookie;
        }

        @Override public void write(int oneByte) throws IOException {
            // Wraps the single byte in a one-element array so that every write goes through the
            // same bounds check and native call.
            write(new byte[] { (byte) oneByte }, 0, 1);
        }

        @Override public void write(byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        /**
         * Checks bounds as the OutputStream contract requires. For example, offset 4 and length 8
         * on a 10-byte buffer throw, and a zero length returns without calling the native side.
         */
        @Override public void write(byte[] buffer, int offset, int length) throws IOException {
            if (buffer == null) throw new NullPointerException();
            if (offset < 0 || length < 0 || offset + length > buffer.length) {
                throw new IndexOutOfBoundsException();
            }
            if (length == 0) {
                return;
            }
            processData(nativeCookie, buffer, offset, length);
        }

        @Override public void close() throws IOException {
            // nothing to do
        }

        @Override public void flush() throws IOException {
            // nothing to do
        }
    }
}
