/*
 * Groups Android permission strings into named sets that callers request together, choosing
 * storage or media permissions by the device's SDK level. Each object reads Build.VERSION.SDK_INT
 * when it is first accessed, so its sets stay fixed for the process. Media builds its set from
 * Video and Photos, and the resulting set drops duplicates.
 */
package com.quavero.utilizr

import android.os.Build

object AppPermissions {

    object Calendar : AppPermissible {
        val READ_PERMISSION = android.Manifest.permission.READ_CALENDAR
        val WRITE_PERMISSION = android.Manifest.permission.WRITE_CALENDAR
        override val permissions: Set<String> = setOf(READ_PERMISSION, WRITE_PERMISSION)
    }

    object Contacts : AppPermissible {
        val READ_PERMISSION = android.Manifest.permission.READ_CONTACTS
        val WRITE_PERMISSION = android.Manifest.permission.WRITE_CONTACTS
        val ACCOUNTS_PERMISSION = android.Manifest.permission.GET_ACCOUNTS
        override val permissions: Set<String> = setOf(
            READ_PERMISSION,
            WRITE_PERMISSION,
        )
    }

    object Media : AppPermissible {
        /**
         * Below API 33 both parts give READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE, so the
         * union shrinks to those two, plus ACCESS_MEDIA_LOCATION on API 29 to 32.
         */
        override val permissions: Set<String> = Video.permissions + Photos.permissions
    }

    object Video : AppPermissible {
        val READ_PERMISSION = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            android.Manifest.permission.READ_MEDIA_VIDEO
        else
            android.Manifest.permission.READ_EXTERNAL_STORAGE

        /**
         * From API 33 this repeats READ_PERMISSION, so the set holds only READ_MEDIA_VIDEO there.
         */
        val WRITE_PERMISSION = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        else
            android.Manifest.permission.READ_MEDIA_VIDEO

        override val permissions: Set<String> = setOf(
            READ_PERMISSION,
            WRITE_PERMISSION,
        )
    }


    object Photos : AppPermissible {
        val READ_PERMISSION = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            android.Manifest.permission.READ_MEDIA_IMAGES
        else
            android.Manifest.permission.READ_EXTERNAL_STORAGE

        val WRITE_PERMISSION = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        else
            android.Manifest.permission.READ_MEDIA_IMAGES

        override val permissions: Set<String> = buildSet {
            add(READ_PERMISSION)
            add(WRITE_PERMISSION)
            // ACCESS_MEDIA_LOCATION exists only from API 29, so older devices never get it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(android.Manifest.permission.ACCESS_MEDIA_LOCATION);
            }
        }
    }

    object Notifications : AppPermissible {
        override val permissions: Set<String> = setOf(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    object Alarms : AppPermissible {
        override val permissions: Set<String> =
            setOf(android.Manifest.permission.SCHEDULE_EXACT_ALARM)
    }
}
