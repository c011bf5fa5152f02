package com.torlanex.sdksample.filtering

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.security.KeyChain
import com.av.adblocker.Brand
import com.torlanex.corelibs.proxy.ProxyUtils
import com.torlanex.sdksample.extensions.getFileName
import com.torlanex.sdksample.utils.FileValidator
import java.io.IOException
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Enumeration
import java.util.Locale
import org.slf4j.LoggerFactory

/**
 * A service to interact with a self-signed certificate
 */
open class HttpsCertificateService(private val settingsAdapter: SettingsAdapter) {
    companion object {
        /**
         * The certificate file extension
         */
        const val MIME_TYPE_X509_CA_CERT = "crt"

        /**
         * The key store type
         */
        private const val KEY_STORE_TYPE = "AndroidCAStore"

        /**
         * The certificate in the system certificate stores has an alias with a prefix on Android
         */
        private const val ALIAS_IN_SYSTEM_PREFIX = "system"

        private val LOG = LoggerFactory.getLogger(HttpsCertificateService::class.java)
    }

    /**
     * Create an intent to install certificate to Android system
     */
    fun createInstallCaToSystemIntent(): Intent? {
        LOG.info("Request 'create an intent to install CA to the system' received")

        // Every failure, including generating the CA, ends in the catch below and returns null
        // rather than propagating.
        return try {
            val pair = getOrCreateCertKeyPair()
            val certificate = pair?.certificate
            if (pair == null || certificate == null) {
                LOG.warn("Can't create an intent to install CA to the system: " +
                        "can't get the certificate or it is null")
                return null
            }

            KeyChain.createInstallIntent().apply {
                // The name the system installer shows for the CA comes from the settings, not from
                // the certificate.
                putExtra(KeyChain.EXTRA_NAME, settingsAdapter.getCertificateNameInSystem())
                putExtra(KeyChain.EXTRA_CERTIFICATE, certificate)
            }
        } catch (t: Throwable) {
            LOG.error("Error while creating an 'install CA to System' intent", t)
            null
        }
    }

    /**
     * Find a certificate in the KeyStore.
     *
     * @return true if a certificate is stored, otherwise false
     */
    fun findCertificateInKeyStore(): Boolean {
        LOG.info("Request 'find a CA certificate in the Key store' received")

        val pair = getOrCreateCertKeyPair()
        val certificate = pair?.certificate
        if (pair == null || certificate == null) {
            LOG.info("CA certification isn't generated")
            return false
        }

        try {
            // A KeyStore must be loaded before it is read, and AndroidCAStore takes no input
            // stream or password, hence load(null).
            val keyStore = KeyStore.getInstance(KEY_STORE_TYPE).apply {
                load(null)
            }
            val aliases = keyStore.aliases()

            // Only a user-installed copy counts, so a CA present only under a system alias yields
            // false.
            val aliasesPair = findUserAliases(aliases, certificate, keyStore)
            LOG.info("Found certificate aliases: user=[$aliasesPair]")

            return aliasesPair != null
        } catch (t: Throwable) {
            LOG.error("The error occurred while finding a certificate store type", t)
            return false
        }
    }

    /**
     * Export the CA root certificate to file
     *
     * @param context the application context
     * @param uri the destination file URI
     *
     * @return result of the operation, true if success
     */
    fun exportCaCertificate(context: Context, uri: Uri?): Boolean {
        return try {
            if (uri == null) throw IOException("The passed URI is null, can't export CA certificate")
            val fileName = context.getFileName(uri)
            FileValidator.validateFileName(fileName, MIME_TYPE_X509_CA_CERT)

            // The certificate bytes are written exactly as ProxyUtils produced them, with no
            // re-encoding.
            val certKeyPair = getOrCreateCertKeyPair()?.certificate ?: throw Exception("No certificate CA to export")

            // use closes the stream even if the write fails, and a null stream ends as false via
            // the catch.
            context.contentResolver.openOutputStream(uri).use { output ->
                val stream = output ?: throw IOException("Unable to open a file $fileName to export a certificate CA")
                stream.write(certKeyPair)
                true
            }
        } catch (t: Throwable) {
            LOG.error("The error occurred while exporting a certificate CA", t)
            false
        }
    }

    /**
     * Generate the file name to export the CA root certificate
     */
    open fun generateCertificateCaFileNameToExport(): String {
        // For 5 March at 14:07:09 this gives "0503_140709", so the file is
        // <brand>_0503_140709.crt (whitespace in the brand becomes "_"). Locale.US keeps the digits ASCII.
        val dateTimeFormat = SimpleDateFormat("ddMM_HHmmss", Locale.US).format(Date())
        return Brand.instance.brandNameLower.replace(Regex("\\s+"), "_") + "_$dateTimeFormat.${MIME_TYPE_X509_CA_CERT}"
    }

    /**
     * Get or create CA certificate and private key, the pair is kept in the settings in PEM format.
     */
    fun getOrCreateCertKeyPair(): CertKeyPair? {
        try {
            LOG.info("Let's get a CertKey pair from PEM")

            // If the stored PEM decodes to null, a new pair is generated below and overwrites it.
            var decodedKeyPair = settingsAdapter.getCertKeyPairInPem()
                ?.let {
                    LOG.info("The CertKey pair is found in Storage, let's reuse it")
                    ProxyUtils.certKeyPairFromPEM(it)
                }

            if (decodedKeyPair == null) {
                LOG.info(
                    "The CertKey pair not found in Storage, " +
                            "let's generate it and use to extract date from PEM"
                )

                // The new pair is saved before returning so later calls reuse the same CA. If
                // saving throws, null is returned and the pair is lost.
                decodedKeyPair = ProxyUtils.generateCACertKeyPair(settingsAdapter.getRootCaName()).apply {
                    val encodedKeyPair = ProxyUtils.certKeyPairToPEM(this)
                    settingsAdapter.setCertKeyPairInPem(encodedKeyPair)
                }
            }

            // A null pair here throws, and the catch turns that into a null result.
            return CertKeyPair(decodedKeyPair!!)
        } catch (t: Throwable) {
            LOG.error("The error occurred while generate CA certificate and private key", t)
            return null
        }
    }

    private fun findUserAliases(
        aliases: Enumeration<String>,
        cert: ByteArray,
        keyStore: KeyStore
    ): String? {
        LOG.info("Let's find system and user certificates")

        while (aliases.hasMoreElements()) {
            val alias = aliases.nextElement()
            val tempCert = keyStore.getCertificate(alias)
            val certificate = tempCert as? X509Certificate ?: continue

            // The subject name is matched case-insensitively, then the encoded bytes are compared,
            // so another CA with the same name is rejected.
            val certificateName = certificate.subjectDN.name
            if (certificateName.contains(settingsAdapter.getRootCaName(), true)) {
                LOG.debug("Checking certificate: $certificateName")

                if (!cert.contentEquals(certificate.encoded)) {
                    LOG.debug("The encoded forms doesn't equals for certificate $certificateName")
                    continue
                }

                LOG.debug("The AdGuard certificate is stored by alias: $alias")
                // A system alias is skipped, the search goes on for the user one
                if (!alias.startsWith(ALIAS_IN_SYSTEM_PREFIX)) {
                    return alias
                }
            }
        }

        return null
    }

    /**
     * Stores pair certificate and private key as bytearray
     */
    class CertKeyPair(val pair: Array<ByteArray>) {
        /**
         * The array must hold at least two elements: the certificate at index 0 and the private
         * key at index 1.
         */
        val certificate: ByteArray
            get() = pair[0]

        val privateKey: ByteArray
            get() = pair[1]
    }
}
