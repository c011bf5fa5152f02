// Stand-in for the native filtering SDK part "ProxyServerConfig": the settings the proxy server
// is built with (the stand-in proxy reports them, see ProxyServer).
package com.torlanex.corelibs.proxy;

public class ProxyServerConfig {

    public static class HttpsFiltering {
        public enum Mode {
            WHITELIST
        }

        /** The root CA as X.509 DER, and its PKCS#8 private key. */
        public byte[] rootCertificate;
        public byte[] rootCertificateKey;
        public Mode mode;
        public boolean enableTLS13;
        public String alwaysFilterEvDomainList;
        /** Directory where certificates made for sites are cached. */
        public String certificatesCache;
    }

    public String applicationId;
    public int localApiServerPort;
    public FilteringConfig filteringConfig;
    /** Null when HTTPS is not filtered. */
    public HttpsFiltering httpsFilteringConfig;
}
