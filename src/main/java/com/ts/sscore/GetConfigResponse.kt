/*
 * Holds config strings and turns the Base64 cert into readable text.
 */
package com.ts.sscore

import android.util.Base64
import android.util.Log
import java.nio.charset.Charset

data class GetConfigResponse(
    var secret: String = "",
    var cert: String = "", // base64 encoded
    var licenceKey: String = ""
) : BaseResponse<GetConfigResponse>() {
    /**
     * Decodes cert as Base64, then as UTF-8; any exception is logged and yields an empty string.
     */
    fun getOpenVpnConfig(): String {
        return try {
            val config = Base64.decode(this.cert, Base64.DEFAULT)
            String(config, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            Log.e("GetConfigResponse", e.message ?: "")
            ""
        }
    }
}
