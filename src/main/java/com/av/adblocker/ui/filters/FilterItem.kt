/*
 * Holds a filter's id, name and description, plus a mutable enabled flag and update time.
 */
package com.av.adblocker.ui.filters

import java.util.Date

data class FilterItem(
    val filterId : Int,
    val name : String,
    val description : String) {

    var isEnabled : Boolean = false
    var timeUpdated: Date = Date()

}
