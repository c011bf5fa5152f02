// Stand-in for the native filtering SDK part behind ProxyUtils' certificate natives
// (getDefaultFilteringSettings0, generateCACertKeyPair, certKeyPairToPEM, certKeyPairFromPEM):
// the same work in Java, with the JDK for keys and PEM and BouncyCastle (bcprov) for the X.509
// structure. The natives reach it through the stand-in native library (stubs/jni).
package com.torlanex.corelibs.proxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

public class ProxyUtilsNatives {
    private static final long VALIDITY_DAYS = 3650;
    private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]*)-----END \\1-----");

    public static DefaultFilteringSettings getDefaultFilteringSettings0() {
        return new DefaultFilteringSettings();
    }

    /**
     * A new self-signed CA named name (2048-bit RSA, SHA-256, valid from a day ago for ten
     * years): { X.509 certificate (DER), PKCS#8 private key }.
     */
    public static byte[][] generateCACertKeyPair(String name) throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();

        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name).build();
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        tbs.setSignature(signatureAlgorithm);
        tbs.setIssuer(subject);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(new Date(now - TimeUnit.DAYS.toMillis(1))));
        tbs.setEndDate(new Time(new Date(now + TimeUnit.DAYS.toMillis(VALIDITY_DAYS))));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        tbs.setExtensions(new Extensions(new Extension[]{
                new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
                new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).getEncoded())
        }));
        TBSCertificate certificate = tbs.generateTBSCertificate();

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(certificate.getEncoded(ASN1Encoding.DER));
        byte[] signed = new DERSequence(new ASN1Encodable[]{certificate, signatureAlgorithm, new DERBitString(signature.sign())})
                .getEncoded(ASN1Encoding.DER);
        return new byte[][]{signed, keyPair.getPrivate().getEncoded()};
    }

    /**
     * One PEM block for each non-null element, in order: CERTIFICATE for an X.509 certificate,
     * PRIVATE KEY for anything else. Null when there is none.
     */
    public static String certKeyPairToPEM(byte[][] certKeyPair) {
        StringBuilder pem = new StringBuilder();
        for (byte[] part : certKeyPair) {
            if (part == null) {
                continue;
            }
            String label = isCertificate(part) ? "CERTIFICATE" : "PRIVATE KEY";
            pem.append("-----BEGIN ").append(label).append("-----\n")
                    .append(Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(part))
                    .append("\n-----END ").append(label).append("-----\n");
        }
        return pem.length() == 0 ? null : pem.toString();
    }

    /**
     * The PEM blocks' contents in the order they appear; null when there is none.
     */
    public static byte[][] certKeyPairFromPEM(String pemString) {
        List<byte[]> parts = new ArrayList<>();
        Matcher block = PEM_BLOCK.matcher(pemString);
        while (block.find()) {
            parts.add(Base64.getMimeDecoder().decode(block.group(2).getBytes(StandardCharsets.US_ASCII)));
        }
        return parts.isEmpty() ? null : parts.toArray(new byte[0][]);
    }

    private static boolean isCertificate(byte[] encoded) {
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }
}
