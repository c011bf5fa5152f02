/*
 * Maps a release stream name, case-insensitively, to one of four version items.
 */
package com.ts.sscore

data class GetVersionResponse(
    val live: VersionItem,
    val beta: VersionItem,
    val internal: VersionItem,
    val ppi: VersionItem
) {
    fun GetItemByReleaseStream(
        releaseStream: String
    ): VersionItem {
        // "dev" reuses internal; unknown names such as "nightly" get live.
        return when (releaseStream.lowercase()) {
            "internal" -> this.internal
            "beta" -> this.beta
            "ppi" -> this.ppi
            "dev" -> this.internal
            "live" -> this.live
            else -> this.live
        }
    }
}
