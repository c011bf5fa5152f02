// Stand-in for the Android system part that holds the CA certificates the user installed (the key
// store type "AndroidCAStore"), which the JVM under Robolectric lacks: there KeyStore.getInstance
// throws, so HttpsCertificateService.findCertificateInKeyStore() is always false. This provider
// answers that type with one read-only store holding what installUserCertificate() put there, under
// Android's alias form "user:<hash>.0", as the system's installer does when the user installs the
// exported .crt. The Robolectric environment (tests, start command) registers it, empty:
// CaStoreStandIn.register()
package stubs.android;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CaStoreStandIn extends Provider {
    private static final String NAME = "CaStoreStandIn";
    private static final Map<String, Certificate> CERTIFICATES = new ConcurrentHashMap<>();

    private CaStoreStandIn() {
        super(NAME, "1.0", "AndroidCAStore stand-in");
        put("KeyStore.AndroidCAStore", Spi.class.getName());
    }

    /** Puts a fresh, empty store in place of any registered before. */
    public static void register() {
        Security.removeProvider(NAME);
        CERTIFICATES.clear();
        Security.addProvider(new CaStoreStandIn());
    }

    /** What the user does in the system's installer: adds an X.509 certificate (DER or PEM). */
    public static void installUserCertificate(byte[] encoded) throws CertificateException {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
        CERTIFICATES.put("user:" + Integer.toHexString(certificate.getSubjectX500Principal().hashCode()) + ".0", certificate);
    }

    public static final class Spi extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(CERTIFICATES.keySet()));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return CERTIFICATES.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return CERTIFICATES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return CERTIFICATES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return CERTIFICATES.size();
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            for (Map.Entry<String, Certificate> entry : CERTIFICATES.entrySet()) {
                if (entry.getValue().equals(certificate)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        // A CA store holds no keys, and only the system's installer changes it.
        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
