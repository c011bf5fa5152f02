// Stand-in for the filtering SDK part "lite.sdk.ServiceApiClient": downloads a filter list.
// The address goes through com.av.adblocker.Brand.vendorAddress, so runs fetch from the vendor
// server stand-in.
package com.torlanex.lite.sdk;

import com.av.adblocker.Brand;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ServiceApiClient {
    private static final int TIMEOUT_MS = 30000;

    /**
     * The rules of filter list filterId, one line each, from urlTemplate with {0} replaced by the
     * id. A response other than 200 throws IOException.
     */
    public static List<String> downloadFilterRules(int filterId, String urlTemplate) throws IOException {
        URL url = new URL(Brand.vendorAddress(urlTemplate.replace("{0}", String.valueOf(filterId))));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Filter list " + filterId + " download failed: HTTP " + connection.getResponseCode());
            }
            try (InputStream input = connection.getInputStream()) {
                return IOUtils.readLines(input, StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
