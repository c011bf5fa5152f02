package com.torlanex.sdksample.utils

/**
 * Supplies the allowed apps list through AllowedAppsServiceLocator.
 */
interface IAllowedApps {
    fun getApps(): List<String>
}
