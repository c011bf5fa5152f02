/*
 * Opens the system create-document picker so the user can choose where a file is saved.
 * startFileManagerToWrite checks the storage-write permission first, and that permission matters
 * only below Android 13. If the permission is missing, it requests it and returns without opening
 * the picker. Otherwise it gets the file name from the callback and passes a CREATE_DOCUMENT
 * intent to the result launcher held by the activity, which has to be an HttpsActivity. Exceptions
 * in these steps are logged and not rethrown.
 */
package com.av.adblocker.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.av.adblocker.ui.https.HttpsActivity
import org.slf4j.LoggerFactory

object FileManagerWrapper {

    enum class Permission(internal val code: Int) {WRITE(1)}

    private const val WRITE_PERMISSION_REQUEST_CODE = 1
    private val LOG = LoggerFactory.getLogger(FileManagerWrapper.javaClass)

    //=============================================================================================
    fun startFileManagerToWrite(
        activity: Activity,
        requestCode: Int,
        fileNameGetter: () -> String)
    {
        // The permission request is asynchronous, so this call ends here and the picker is shown
        // only if startFileManagerToWrite is called again after the grant.
        if (!checkPermissionToWriteFile(activity = activity)) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_PERMISSION_REQUEST_CODE)

            LOG.warn("Permissions to write to an external storage was denied")
            return
        }

        val acName = activity.javaClass.name
        try {
            // The name supplier runs only after the permission check and inside the try, so an
            // exception it throws is logged.
            val fileName = fileNameGetter.invoke()

            sendCreateDocumentIntent(
                activity = activity,
                activityName = acName,
                fileName = fileName,
                activityResultCode = requestCode)
        } catch (thr: Exception) {
            LOG.error("The error occurred while starting the Android File manager" +
                    " for an activity $acName", thr)
        }
    }

    //=============================================================================================
    private fun sendCreateDocumentIntent(
        activity: Activity,
        activityName: String,
        fileName: String,
        activityResultCode: Int,
        mimeType: String = "*/*")
    {
        // The chosen document comes back through HttpsActivity's activityResultLauncher callback.
        // Any other activity type fails the cast, and the resulting ClassCastException falls
        // through to the last, generic catch.
        try {
            (activity as HttpsActivity).activityResultLauncher.launch(
                createWriteDocumentIntent(
                    mimeType = mimeType,
                    fileName = fileName))
        } catch (anfe: ActivityNotFoundException) {
            LOG.warn("Cannot show a CREATE_DOCUMENT dialog for the activity $activityName," +
                    " looks like DocumentProvider does not exists", anfe)
        } catch (ise: IllegalStateException)   {
            LOG.warn("Cannot show a CREATE_DOCUMENT dialog, looks like the activity " +
                    "$activityName not attached to Activity", ise)
        } catch (e: Exception)   {
            LOG.warn("Error trying to cast $activity to an HttpsActivity. More details: ${e.message}")
        }
    }
    //=============================================================================================
    private fun createWriteDocumentIntent(
        mimeType: String,
        fileName: String): Intent {
        // CATEGORY_OPENABLE limits the picker to locations that can be opened as streams, and
        // EXTRA_TITLE pre-fills the suggested file name.
        return Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_TITLE, fileName)
    }
    //=============================================================================================
    private fun checkPermissionToWriteFile(activity: Activity): Boolean {
        // Below API 33 this returns whether WRITE_EXTERNAL_STORAGE is granted; from API 33 on it
        // always returns true.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        } else true // on Android 13+ there are no such restrictions, thus, no permissions are required
    }
}
