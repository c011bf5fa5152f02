/*
 * Holds active and expired flags for each of eight upsell offers, and every flag defaults to
 * false, so a call may name only the flags it sets. Unlike the other responses, it extends no
 * BaseResponse, so it carries no meta, messages or wrapped data.
 */
package com.ts.sscore

data class AvailableServicesResponse(
        val vpnUpsellActive: Boolean = false,
        val vpnUpsellExpired: Boolean = false,
        val adblockUpsellActive: Boolean = false,
        val adblockUpsellExpired: Boolean = false,
        val passvaUpsellActive: Boolean = false,
        val passvaUpsellExpired: Boolean = false,
        val idProUpsellActive: Boolean = false,
        val idProUpsellExpired: Boolean = false,
        val totalAvUpsellActive: Boolean = false,
        val totalAvUpsellExpired: Boolean = false,
        val totalPasswordUpsellActive: Boolean = false,
        val totalPasswordUpsellExpired: Boolean = false,
        val totalDriveUpsellActive: Boolean = false,
        val totalDriveUpsellExpired: Boolean = false,
        val totalCleanerUpsellActive: Boolean = false,
        val totalCleanerUpsellExpired: Boolean = false,
)
