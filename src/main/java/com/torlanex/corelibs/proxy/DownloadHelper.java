package com.torlanex.corelibs.proxy;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Helps to execute download of specific URL by the proxy, writing response to the next output stream
 */
@FunctionalInterface
public interface DownloadHelper{
    /**
     * Implementations write the response for url into out and report failures as IOException.
     */
    void download(String url, OutputStream out) throws IOException;
}
