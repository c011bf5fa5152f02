package com.av.adblocker.filtering

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.security.KeyChain
import com.torlanex.corelibs.proxy.ProxyUtils
import com.av.adblocker.extensions.getFileName
import com.av.adblocker.utils.FileValidator
import org.slf4j.LoggerFactory
import unnamed.Brand
import java.io.IOException
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Enumeration
import java.util.Locale

/**
 * This is the service working with the HTTPS filtering CA certificate.
 * Exposes methods to work with the certificate on high level (e.g. an Intent to install CA).
 * Saves the generated certificate and key pair to settings, so that it can be reused.
 */
class HttpsCertificateService(private val settingsAdapter: SettingsAdapter) {

    /**
     * @return Intent instance to install the certificate or null if an error occurs.
     */
    fun createInstallCaToSystemIntent(): Intent? {
        LOG.info("Request 'create an intent to install CA to the system' received")

        return try {
            // The return inside let leaves the function with the intent, so reaching the warning
            // below means no certificate was available.
            getOrCreateCertKeyPair()?.certificate?.let {
                // EXTRA_CERTIFICATE carries the certificate bytes as stored, and EXTRA_NAME is the
                // label offered to the user in the system install dialog.
                val installIntent = KeyChain.createInstallIntent()
                installIntent.putExtra(KeyChain.EXTRA_NAME, settingsAdapter.getCertificateNameInSystem())
                installIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, it)
                return installIntent
            }
            LOG.warn("Can't create an intent to install CA to the system: can't get the certificate or it is null")
            return null
        } catch (t: Throwable) {
            LOG.error("Error while creating an 'install CA to System' intent", t)
            null
        }
    }

    /**
     * Finds the CA certificate among the user-installed certificates in the key store.
     *
     * @return true, if the certificate is found, false - otherwise.
     */
    fun findCertificateInKeyStore(): Boolean {
        LOG.info("Request 'find a CA certificate in the Key store' received")
        val cert = getOrCreateCertKeyPair()?.certificate
        if (cert == null) {
            LOG.info("CA certification isn't generated")
            return false
        }

        return try {
            val keyStore = KeyStore.getInstance(KEY_STORE_TYPE)
            // A KeyStore must be loaded before aliases can be listed, and AndroidCAStore takes no
            // input stream.
            keyStore.load(null)

            //find a user (non-system) alias of the CA certificate
            val aliases = keyStore.aliases()
            val user = findUserAliases(aliases, cert, keyStore)
            LOG.info("Found certificate aliases: user=[$user]")
            // True only when a non-system alias holds the exact same certificate.
            user?.let { true } ?: false
        } catch (t: Throwable) {
            LOG.error("The error occurred while finding a certificate store type", t)
            return false
        }
    }

    /**
     * Exports the current CA certificate
     *
     * @return true if the certificate exported successfully
     */
    fun exportCaCertificate(context: Context, uri: Uri?): Boolean {
        return try {
            // A null URI is thrown into the catch below, so the method returns false instead of
            // failing.
            if (uri == null) throw IOException("The passed URI is null, can't export CA certificate")
            val fileName = context.getFileName(uri)
            // The file name is checked against the crt extension before the stream is opened.
            FileValidator.validateFileName(fileName, MIME_TYPE_X509_CA_CERT)

            getOrCreateCertKeyPair()?.certificate?.let { encoded ->
                context.contentResolver.openOutputStream(uri)?.use { os ->
                    os.write(encoded)
                    // Returning inside use closes the stream first. A null stream skips this block
                    // and reaches the throw below.
                    return true
                }
                throw IOException("Unable to open a file $fileName to export a certificate CA")
            }
            throw Exception("No certificate CA to export")
        } catch (t: Throwable) {
            LOG.error("The error occurred while exporting a certificate CA", t)
            false
        }
    }

    /**
     * @return name of the certificate to export.
     * It contains the brand name with whitespace replaced by underscores and formatted current date.
     */
    fun generateCertificateCaFileNameToExport(): String {
        // Example: brand "my brand" at 5 March 14:25:07 gives "my_brand_0503_142507.crt".
        // Locale.US keeps the digits ASCII. The pattern has no year, so names can repeat a year
        // apart.
        val timestamp = SimpleDateFormat("ddMM_HHmmss", Locale.US).format(Date())
        val brandNameLower = Brand.getInstance().brandNameLower
        return brandNameLower.replace(Regex("\\s+"), "_") + "_" + timestamp + "." + MIME_TYPE_X509_CA_CERT
    }

    /**
     * Returns the certificate CA if it was generated before
     * or generate if it wasn't yet
     */
    fun getOrCreateCertKeyPair(): CertKeyPair? {
        try {
            LOG.info("Let's get a CertKey pair from PEM")
            // The pair is saved as PEM on first use and read back on later calls. The certificate
            // the user installs is therefore the same one found and exported later.
            val certKeyPair = settingsAdapter.getCertKeyPairInPem()?.let {
                LOG.info("The CertKey pair is found in Storage, let's reuse it")
                ProxyUtils.certKeyPairFromPEM(it)
            } ?: let {
                LOG.info("The CertKey pair not found in Storage, let's generate it and use to extract date from PEM")
                val p = ProxyUtils.generateCACertKeyPair(settingsAdapter.getRootCaName())
                settingsAdapter.setCertKeyPairInPem(ProxyUtils.certKeyPairToPEM(p))
                p
            }

            return CertKeyPair(certKeyPair)
        } catch (t: Throwable) {
            // Any failure here, including a failed save, yields null. Every caller treats null as
            // having no certificate.
            LOG.error("The error occurred while generate CA certificate and private key", t)
            return null
        }

    }

    /**
     * Matches on a case-insensitive root CA name in the subject first, then on identical encoded
     * bytes. Returns the first matching alias that does not start with "system", or null.
     */
    private fun findUserAliases(aliases: Enumeration<String>, cert: ByteArray, keyStore: KeyStore): String? {
        LOG.info("Let's find system and user certificates")
        while (aliases.hasMoreElements()) {
            val nextElement = aliases.nextElement()
            val x509Certificate = keyStore.getCertificate(nextElement) as? X509Certificate ?: continue
            val certificateName = x509Certificate.subjectDN.name
            if (!certificateName.contains(settingsAdapter.getRootCaName(), ignoreCase = true)) {
                continue
            }
            LOG.debug("Checking certificate: $certificateName")
            if (!cert.contentEquals(x509Certificate.encoded)) {
                //certs with same rootCaName do not match at all
                LOG.debug("The encoded forms doesn't equals for certificate $certificateName")
                continue
            }
            LOG.debug("The AdGuard certificate is stored by alias: $nextElement")
            return if (nextElement.startsWith(ALIAS_IN_SYSTEM_PREFIX)) {
                // A copy in the system store does not count, so the search moves on to the next
                // alias.
                continue
            } else {
                nextElement
            }
        }
        return null
    }

    /**
     * The array must hold the certificate at index 0 and the private key at index 1.
     */
    class CertKeyPair(val pair: Array<ByteArray>) {
        val certificate: ByteArray get() = pair[0]
        val privateKey: ByteArray get() = pair[1]
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(HttpsCertificateService::class.java)

        private const val ALIAS_IN_SYSTEM_PREFIX = "system"

        // The Android CA certificate store type
        private const val KEY_STORE_TYPE = "AndroidCAStore"

        private const val MIME_TYPE_X509_CA_CERT = "crt"
    }
}
