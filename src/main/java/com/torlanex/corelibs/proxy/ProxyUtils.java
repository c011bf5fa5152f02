package com.torlanex.corelibs.proxy;

import com.torlanex.corelibs.network.OutboundProxyConfig;
import com.torlanex.corelibs.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyUtils {

    /**
     * Interface allowing native code to protect sockets used for tunneling
     * connections from the VPN tunnel.
     */
    public interface ProxySocketProtector {
        /**
         * Sends given filedescriptor to the protecting process to be
         * protected from the VPN tunnel.
         * @param fd Java-acquired filedescriptor of the socket to be protected.
         * @return true on successful protection of the socket, false otherwise.
         */
        boolean protect(int fd);
    }

    /**
     * Constant order is part of the native contract: validateCertKeyPair maps the native result by
     * position through values(), so reordering or inserting constants changes what each result
     * means.
     */
    public enum CAValidationStatus {
        OK,
        INVALID_CERT,
        INVALID_KEY,
        EXPIRED,
        KEY_DOES_NOT_MATCH_CERT
    }

    /**
     * ISRG Root X1 certificate
     */
    private static final String ISRG_Root_X1 =
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw\n" +
            "TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh\n" +
            "cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4\n" +
            "WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu\n" +
            "ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY\n" +
            "MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc\n" +
            "h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+\n" +
            "0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U\n" +
            "A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW\n" +
            "T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH\n" +
            "B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC\n" +
            "B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv\n" +
            "KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn\n" +
            "OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn\n" +
            "jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw\n" +
            "qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI\n" +
            "rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV\n" +
            "HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq\n" +
            "hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL\n" +
            "ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ\n" +
            "3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK\n" +
            "NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5\n" +
            "ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur\n" +
            "TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC\n" +
            "jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc\n" +
            "oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq\n" +
            "4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA\n" +
            "mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d\n" +
            "emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=\n" +
            "-----END CERTIFICATE-----\n";

    private static final Logger LOG = LoggerFactory.getLogger(ProxyUtils.class);
    /**
     * Computed once when the class initializes, through a native call, so the native library must
     * already be bound before ProxyUtils is first touched, or class initialization fails.
     */
    private static final DefaultFilteringSettings DEFAULT_FILTERING_SETTINGS = getDefaultFilteringSettings0();

    /**
     * Converts a generated certificate and its private key into a key store entry.
     *
     * @param certKeyPair Array with the X.509 certificate at index 0 and the PKCS#8 encoded RSA private key at index 1
     * @return Result as KeyStore.PrivateKeyEntry or null if something went wrong
     * @see KeyStore.PrivateKeyEntry
     */
    public static KeyStore.PrivateKeyEntry certKeyPairToKeyStoreEntry(byte[][] certKeyPair) {
        // Only the outer array is checked; it must then hold the certificate at index 0 and the
        // key at index 1.
        if (certKeyPair == null) {
            LOG.warn("Can't generate certificate");
            return null;
        }
        ByteArrayInputStream certBuffer = null;
        PrivateKey key;
        Certificate cert;
        try {
            // Getting a certificate from byte array
            CertificateFactory fac = CertificateFactory.getInstance("X.509");
            certBuffer = new ByteArrayInputStream(certKeyPair[0]);
            cert = fac.generateCertificate(certBuffer);
            // Getting private key from bytes array
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(certKeyPair[1]);
            // The key must be RSA; a key of another algorithm fails with InvalidKeySpecException
            // and the method returns null.
            KeyFactory kf = KeyFactory.getInstance("RSA");
            key = kf.generatePrivate(keySpec);
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOG.warn("Can't read generated cert-key pair", e);
            return null;
        } finally {
            // Runs on both the success and the failure paths.
            IOUtils.closeQuietly(certBuffer);
        }
        return new KeyStore.PrivateKeyEntry(key, new Certificate[]{ cert });
    }

    /**
     * Retrieves connection UID of outgoing socket owner by given source address
     *
     * @param sourceAddress Source address and port of the connection
     * @return Connection UID or null
     */
    public static Integer getConnectionUIDBySourceAddress(InetSocketAddress sourceAddress) {
        // getAddress() is null for an unresolved address, so an unresolved sourceAddress throws
        // NullPointerException here. The raw bytes are 4 long for IPv4 and 16 for IPv6.
        int connectionUID = getConnectionUIDBySourceAddress0(
                sourceAddress.getAddress().getAddress(), sourceAddress.getPort());
        // The native side uses -1 for "not found"; callers see that as null, so no valid UID can
        // be -1.
        return connectionUID != -1 ? connectionUID : null;
    }

    /**
     * Validates a CA certificate and its private key
     *
     * @param certificate CA certificate chain
     * @param key         CA private key
     * @return {@link CAValidationStatus}
     */
    public static CAValidationStatus validateCertKeyPair(byte[] certificate, byte[] key) {
        // A native result outside 0..4 throws ArrayIndexOutOfBoundsException.
        return CAValidationStatus.values()[validateCertKeyPair0(certificate, key)];
    }

    /**
     * Retrieves local IP address and port of the given socket file descriptor
     *
     * @param socketFd File descriptor of the socket.
     * @return Socket address.
     * @throws UnknownHostException if IP address was of illegal length.
     */
    public static InetSocketAddress getSocketLocalAddress(int socketFd) throws UnknownHostException {
        // result[0] is the raw address (4 or 16 bytes; any other length makes getByAddress throw
        // UnknownHostException) and result[1] is an int array with the port at index 0.
        final Object[] result = getSocketLocalAddress0(socketFd);
        return new InetSocketAddress(
                InetAddress.getByAddress((byte[])result[0]),
                ((int[])result[1])[0]
        );
    }

    private static X509Certificate pemToX509(String pem) throws CertificateException {
        CertificateFactory fac = CertificateFactory.getInstance("X.509");
        // PEM text is plain ASCII, so the platform default charset encodes it byte for byte.
        return (X509Certificate) fac.generateCertificate(
                new ByteArrayInputStream(pem.getBytes())
        );
    }

    /**
     * Reads the certificates of the Android CA store, adds the ISRG Root X1 certificate
     * and returns the encoded forms of those that haven't expired yet.
     *
     * @return Encoded certificates or null if the store couldn't be read
     */
    static byte[][] getCertificates() {
        try {
            // This key store type exists only on Android; elsewhere getInstance throws and the
            // method returns null.
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            if (keyStore != null) {
                // A key store must be loaded before aliases() can be read; this store takes no
                // stream and no password.
                keyStore.load(null, null);
                List<X509Certificate> certificates = new ArrayList<>();
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    Certificate certificate = keyStore.getCertificate(alias);
                    // Every entry is assumed to be X.509; any other type throws
                    // ClassCastException, and the whole method then returns null.
                    certificates.add((X509Certificate)certificate);
                }
                // Added whatever the store holds, so this root can appear twice; duplicates are
                // passed on as they are.
                certificates.add(
                        pemToX509(ISRG_Root_X1)
                );
                List<byte[]> validCertificates = new ArrayList<>(certificates.size());
                Date currentDate = new Date();
                for (X509Certificate certificate : certificates) {
                    // Only the end of validity is checked: a certificate that is not yet valid is
                    // kept, and one whose notAfter equals the current instant is dropped.
                    if (certificate.getNotAfter().after(currentDate)) {
                        validCertificates.add(certificate.getEncoded());
                    }
                }
                return validCertificates.toArray(new byte[0][0]);
            }
        } catch (Exception e) {
            LOG.error(e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Proxy connect test statuses, see {@link ProxyUtils#testProxy}
     */
    public enum TestProxyStatus {
        SUCCESS(0),
        TCP_FAILED(1),
        UDP_FAILED(2);

        private final int code;

        TestProxyStatus(int code) {
            this.code = code;
        }
        public int getCode() {
            return this.code;
        }

        /**
         * Codes must be unique; a repeated code would make the later constant replace the earlier
         * one in this map.
         */
        private static final Map<Integer, TestProxyStatus> map = new HashMap<>();
        static {
            for (TestProxyStatus status : TestProxyStatus.values()) {
                TestProxyStatus.map.put(status.getCode(), status);
            }
        }
        /**
         * An unknown code throws IllegalArgumentException instead of returning null.
         */
        public static TestProxyStatus getByCode(int code) {
            TestProxyStatus result = TestProxyStatus.map.get(code);
            if (result == null) {
                throw new IllegalArgumentException("Invalid test proxy status code " + code);
            }
            return result;
        }
    }

    /**
     * Sends test requests to given proxy servers to determine if those servers are reachable and have correct settings.
     *
     * @param config Configuration of the proxy.
     * @param timeoutMs Timeout of the connection in ms.
     * @param protector An interface which will allow to mark a socket as protected before connecting to a tunnelling
     *                  proxy.
     * @return Status of the connection
     */
    public static TestProxyStatus testProxy(
            OutboundProxyConfig config,
            int timeoutMs,
            ProxySocketProtector protector
    ) {
        // The CA store is read again on every call. If it can't be read, null is passed on to the
        // native test.
        byte[][] certificates = getCertificates();
        return TestProxyStatus.getByCode(testProxy0(config, timeoutMs, protector, certificates));
    }

    /**
     * @return default filtering settings values
     */
    public static DefaultFilteringSettings getDefaultFilteringSettings() {
        return DEFAULT_FILTERING_SETTINGS;
    }

    /**
     * Parses cert-key pair from the given PEM string
     * @param pemString Bundled PEM string
     * @return An array containing specifically: certificate, certificate chain, private key, in that order. Each one of them is optional.
     */
    public static native byte[][] certKeyPairFromPEM(String pemString);

    /**
     * Bundles certificate chain and corresponding key in one PEM string
     * @param certKeyPair An array containing certificate, certificate chain, private key, in that order. Each one of them is optional.
     * @return A PEM string of given cert-key pair. Null if both cert and key are missing.
     */
    public static native String certKeyPairToPEM(byte[][] certKeyPair);

    public static native void flushReachabilityCache();

    public static native boolean isRuleValid(String rule);

    public static native void dnsChangedNotify();

    public static native String tlsVersionCodeToString(int tlsVersionCode);

    public static native byte[][] generateCACertKeyPair(String name);

    // Returns Object[] with a byte array and an integer array in it.
    private static native Object[] getSocketLocalAddress0(int socketFd);
    // If result is -1, connection wasn't found
    private static native int getConnectionUIDBySourceAddress0(byte[] address, int port);
    public static native int validateCertKeyPair0(byte[] certificate, byte[] key);
    private static native int testProxy0(OutboundProxyConfig config, int timeoutMs, ProxySocketProtector protector, byte[][] caCerts);
    private static native DefaultFilteringSettings getDefaultFilteringSettings0();
}
