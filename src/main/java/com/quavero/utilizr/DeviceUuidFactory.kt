/*
 * Builds one UUID for the install, held in a static volatile field shared by every instance and
 * saved under a private preferences key. Reading deviceUuid loads it once under a class-wide lock:
 * a stored string is reused; otherwise a UUID is derived from ANDROID_ID, or made at random when
 * ANDROID_ID equals a fixed value, and then saved. getLegacyHardwareId reads the same key on its
 * own and may fall back to ANDROID_ID or ask for READ_PHONE_STATE.
 */
package com.quavero.utilizr

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

class DeviceUuidFactory(val context: Context)
{
    companion object {
        const val PREFS_FILE = "device_id.xml"
        const val PREFS_DEVICE_ID = "device_id"
        /**
         * Volatile so that the unlocked null check sees a value another thread wrote inside the
         * lock.
         */
        @Volatile
        private var uuid: UUID? = null
        const val PHONE_STATE_REQUEST = 9767
    }

    /**
     * The first read triggers loading, and later reads return the cached value without touching
     * preferences.
     */
    val deviceUuid:UUID?
        get() {
           if(uuid ==null) {
               getNewHardwareId()
           }
            return uuid
        }

    private fun getNewHardwareId()
    {
        if (uuid == null) {
            // Locks on the class rather than the instance, because the cached field is shared
            // across all instances.
            synchronized(DeviceUuidFactory::class.java) {
                if (uuid == null) {
                    val prefs =
                        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                    val storedId = prefs.getString(PREFS_DEVICE_ID, null)
                    //confirm this is a new valid id
                    if (storedId != null && storedId.contains("-")) {
                        uuid = UUID.fromString(storedId)
                    } else {
                        val id = Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                        try {
                            // A name-based UUID keeps the same ANDROID_ID mapping to the same
                            // UUID; the fixed value gets a fresh random UUID instead.
                            uuid = if ("9774d56d682e549c" != id) {
                                UUID.nameUUIDFromBytes(
                                    id!!.toByteArray(Charset.forName("utf8"))
                                )
                            } else {
                                UUID.randomUUID()
                            }
                        } catch (e: UnsupportedEncodingException) {
                            throw RuntimeException(e)
                        }
                        // Write the value out to the prefs file
                        prefs.edit()
                            .putString(PREFS_DEVICE_ID, uuid!!.toString())
                            .commit()
                    }
                }
            }
        }
    }

    fun getLegacyHardwareId(a: Activity?,shouldOverwriteNewHardwareId: Boolean =false):String? {
        var sGuid = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_DEVICE_ID, null)
        if(sGuid != null && sGuid.isNotEmpty() && sGuid.contains("-")) {
            // The flag only has an effect when a dashed value is stored; clearing it makes parsing
            // fail, so ANDROID_ID is used instead.
            if(shouldOverwriteNewHardwareId) {
                sGuid = null
            }
            val newUUID = try {
                UUID.fromString(sGuid).toString()
            }
            catch (e: java.lang.Exception) {
                Log.e("GetNewHardwareId", e.message ?: "")
                null
            }
            // A parse failure keeps the stored string unchanged.
            sGuid = newUUID ?: sGuid
        }
        sGuid = sGuid ?: Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)



        if(sGuid != "9774d56d682e549c" && sGuid != null) {
            return sGuid
        }
        // Without the permission, asks the given activity for it and returns null; with it,
        // returns the fixed value or null.
        return if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            a?.requestPermissions(
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                PHONE_STATE_REQUEST
            )
            null
        } else sGuid
    }
}
