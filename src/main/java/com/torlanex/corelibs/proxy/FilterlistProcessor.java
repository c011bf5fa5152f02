/*
 * Downloads a filter list through a caller-supplied DownloadHelper and compiles it in native code
 * using the given constants. The outcome comes back as a Result holding the content, Metadata and
 * Error objects. DownloadTaskOutputStream bridges bytes into native code: each checked write is
 * forwarded to processData along with the native cookie the stream was built with. Error carries
 * an ErrorCode, a URL and a line number.
 */
package com.torlanex.corelibs.proxy;

import j$.util.Objects;

import java.io.IOException;
import java.io.OutputStream;

public class FilterlistProcessor {
    public enum ErrorCode {
        URL,
        FETCH,
        INCLUDE_CYCLE,
        EXPRESSION,
        LINE_CONTINUATION,
        UNBALANCED_IF,
        UNBALANCED_ENDIF,
        UNBALANCED_ELSE,
    }

    public static class Metadata {
        public final String title;
        public final String description;
        public final String homepage;
        public final String version;
        /**
         * Both times are whole seconds as longs. The name of the second field marks it as UTC.
         */
        public final long expiresInSeconds;
        public final long lastModifiedSecondsUtc;

        public Metadata(String title,
                        String description,
                        String homepage,
                        String version,
                        long expiresInSeconds,
                        long lastModifiedSecondsUtc) {
            this.title = title;
            this.description = description;
            this.homepage = homepage;
            this.version = version;
            this.expiresInSeconds = expiresInSeconds;
            this.lastModifiedSecondsUtc = lastModifiedSecondsUtc;
        }
    }

    public static class Error {
        public final ErrorCode code;
        public final String url;
        public final long line;

        public Error(ErrorCode code, String url, long line) {
            this.code = code;
            this.url = url;
            this.line = line;
        }
    }

    public static class Result {
        public final String content;
        public final Metadata metadata;
        public final Error error;

        public Result(String content, Metadata metadata, Error error) {
            this.content = content;
            this.metadata = metadata;
            this.error = error;
        }
    }

    /**
     * All three write forms end in the three-argument write, so the bounds checks and the native
     * forwarding live in one place.
     */
    private static class DownloadTaskOutputStream extends OutputStream {
        private final long nativeCookie;

        DownloadTaskOutputStream(long nativeCookie)
        {
            this.nativeCookie = nativeCookie;
        }

        @Override
        public void write(int b) throws IOException {
            // Follows the OutputStream rule of keeping only the low 8 bits. For example, 0x1FF is
            // written as the byte 0xFF.
            write(new byte[] { (byte)b }, 0, 1);
        }

        @Override
        public void write(byte[] b) throws IOException {
            write(b, 0, b.length);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            Objects.requireNonNull(b);

            // Rejects ranges that fall outside b. For example, off 4 with len 8 on a 10-byte array
            // fails because 12 > 10.
            if (off < 0 || len < 0 || (off + len) > b.length) {
                throw new IndexOutOfBoundsException();
            }
            // A zero-length write returns before reaching native code.
            if (len == 0) {
                return;
            }

            processData(nativeCookie, b, off, len);
        }

        /**
         * Does nothing, because this class keeps no buffer and every write goes straight to
         * processData.
         */
        @Override
        public void flush() throws IOException {

        }

        /**
         * Does nothing, so closing the stream neither releases nor invalidates the native cookie.
         */
        @Override
        public void close() throws IOException {

        }
    }

    /**
     * Downloads and compiles the filterlist.
     * @param url Filterlist url
     * @param downloadHelper Download helper
     * @param constants Constants for the compiler
     * @return Compilation result
     */
    public static Result downloadAndCompile(String url, DownloadHelper downloadHelper, Iterable<String> constants) {

        // Null arguments fail here with a NullPointerException, before any native call is made.
        return downloadAndCompile0(
                Objects.requireNonNull(url),
                Objects.requireNonNull(downloadHelper),
                Objects.requireNonNull(constants));
    }

    private static native Result downloadAndCompile0(String url, DownloadHelper downloadHelper, Iterable<String> constants);
    private static native void processData(long nativeCookie, byte[] data, int offset, int size) throws IOException;
}
