/*
 * Lists the brands an install link can target.
 */
package com.ts.sscore

import com.google.gson.annotations.SerializedName

/**
 * Represents different brand options for installation link.
 */
enum class InstallLinkBrand {
    /**
     * Each constant maps to its lowercase SerializedName value in Gson JSON.
     */
    @SerializedName("totalav")
    TOTALAV,

    @SerializedName("totaladblock")
    TOTALADBLOCK,

    @SerializedName("totalwebshield")
    TOTALWEBSHIELD,

    @SerializedName("totalpassword")
    TOTALPASSWORD,

}
