/*
 * Opens the system "create document" picker so the user can choose where to save a file.
 * startFileManagerToWrite first checks write-to-external-storage permission. If that permission is
 * missing, it asks for it and stops. If it is granted, it builds an ACTION_CREATE_DOCUMENT intent
 * titled with the supplied file name and starts it for a result. The chosen location comes back
 * through onActivityResult with the caller's request code. Failures are logged and never thrown to
 * the caller.
 */
package com.torlanex.sdksample.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import org.slf4j.LoggerFactory

/**
 * Helper class to call Android File Manager, show file browser, etc.
 */
object FileManagerWrapper {
    private val LOG = LoggerFactory.getLogger(FileManagerWrapper::class.java)
    private const val WRITE_PERMISSION_REQUEST_CODE = 1

    /**
     * Starts the android File Manager for writing any data to the external storage
     *
     * @param activity The Activity instance which requires the user permissions
     * @param requestCode The requested code for callback activity.onActivityResult(...)
     * @param fileNameGetter A method for getting the file name
     */
    fun startFileManagerToWrite(
        activity: Activity,
        requestCode: Int,
        fileNameGetter: () -> String
    ) {
        // Without permission the picker is not shown. The grant arrives in
        // onRequestPermissionsResult with code 1, and the caller must call this method again.
        if (!checkPermissionToWriteFile(activity)) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_PERMISSION_REQUEST_CODE
            )
            LOG.warn("Permissions to write to an external storage was denied")
            return
        }
        val activityName = activity.javaClass.name
        try {
            // The file name is computed only once permission is held, and an exception from the
            // getter is caught and logged below.
            val fileName = fileNameGetter.invoke()
            sendCreateDocumentIntent(activity, activityName, fileName, requestCode)
        } catch (ex: Exception) {
            LOG.error("The error occurred while starting the Android File manager for an activity $activityName", ex)
        }
    }

    private fun sendCreateDocumentIntent(
        activity: Activity, activityName: String, fileName: String, requestCode: Int,
        mimeType: String = "*/*"
    ) {
        try {
            activity.startActivityForResult(createWriteDocumentIntent(mimeType, fileName), requestCode)
        } catch (ex: ActivityNotFoundException) {
            LOG.warn(
                "Cannot show a CREATE_DOCUMENT dialog for the activity $activityName, looks like DocumentProvider does not exists",
                ex
            )
        } catch (ex: IllegalStateException) {
            LOG.warn(
                "Cannot show a CREATE_DOCUMENT dialog, looks like the activity $activityName not attached to Activity",
                ex
            )
        }
    }

    private fun createWriteDocumentIntent(mimeType: String, fileName: String): Intent {
        return Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType)
            .putExtra(Intent.EXTRA_TITLE, fileName)
    }

    @Suppress("UNUSED")
    enum class Permission(internal val code: Int) {
        /**
         * Carries the same request code passed to requestPermissions, so callers can match the
         * permission result against it.
         */
        WRITE(WRITE_PERMISSION_REQUEST_CODE)
    }

    private fun checkPermissionToWriteFile(activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
}
