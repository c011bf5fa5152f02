package com.av.adblocker.ui.https

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.Modifier
import com.av.adblocker.App
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.component.common.rememberWindowInfo
import com.av.adblocker.ui.https.navigation.HttpsNavHost
import com.av.adblocker.ui.https.navigation.rememberHttpsDestination
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.utils.FileManagerWrapper
import com.quavero.utilizr.GetText.L
import dagger.hilt.android.AndroidEntryPoint

/**
 * HTTPS filtering setup: "Generate & Save" writes the CA certificate to a document the user picks,
 * then the install screen sends the user to the security settings to install it. Both screens
 * close the activity on resume once the certificate is in the key store.
 */
@AndroidEntryPoint
class HttpsActivity : Hilt_HttpsActivity() {

    private val httpsViewModel: HttpsViewModel by viewModels()

    // FileManagerWrapper launches the create-document picker through this; the picked document
    // receives the certificate and the install screen follows.
    val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK &&
                App.httpsCertificateService().exportCaCertificate(this, result.data?.data)
            ) {
                httpsViewModel.navigateToInstallCertScreen()
            }
        }

    // The callbacks are fixed values, so HttpsNavHost keeps its graph across recompositions.
    private val generateCertificate: () -> Unit = {
        FileManagerWrapper.startFileManagerToWrite(
            this,
            WRITE_REQUEST_CODE,
            App.httpsCertificateService()::generateCertificateCaFileNameToExport
        )
    }

    private val navigateToPhoneSettings: () -> Unit = {
        startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
    }

    private val finishActivity: () -> Unit = { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val windowInfo = rememberWindowInfo()
            AdBlockerTheme {
                HttpsNavHost(
                    destinationState = rememberHttpsDestination(),
                    modifier = Modifier,
                    startDestination = GenerateCertificateDestination.route,
                    windowInfo = windowInfo,
                    finishActivity = finishActivity,
                    generateCertificate = generateCertificate,
                    navigateToPhoneSettings = navigateToPhoneSettings,
                    httpsViewModel = httpsViewModel,
                    warnIfAutoRotOffOnTabLand = { warnIfAutoRotOffOnTabLand(windowInfo) }
                )
            }
        }
    }

    // Below Android 13 the picker waits for the storage permission; once granted, it opens.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == WRITE_REQUEST_CODE &&
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            generateCertificate()
        }
    }

    // On a tablet held in landscape with auto-rotate off, the user is told to turn it on.
    private fun warnIfAutoRotOffOnTabLand(windowInfo: WindowInfo) {
        val autoRotateOn =
            Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        if (windowInfo.isTablet && windowInfo.isLandscape && !autoRotateOn) {
            Toast.makeText(
                this,
                L.t("Please turn on auto-rotate to finish the HTTPS filtering setup."),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    companion object {
        private const val WRITE_REQUEST_CODE = 1
    }
}
