/*
 * Integer ids for the six preset filter groups, matched in getFiltersInGroup and stored as
 * FilterGroup.uniqueId.
 */
@file:JvmName("FilterListProviderKt")

package com.av.adblocker.ui.filters

const val AdBlock_Default_Group = 471
const val Adblock_Speed_Group = 472
const val Adblock_Privacy_Group = 473
const val Adblock_Security_Group = 474
const val Adblock_Cookies_Group = 475
const val Adblock_Social_Group = 476
