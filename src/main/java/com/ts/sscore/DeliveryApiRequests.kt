/*
 * Reports converted, opened and clicked events for an id by sending GET requests to a configured
 * host. The companion's init must run first, because it stores the context, host and locale. The
 * lazy Volley queue then reads that context on first use. Each event method builds a path from the
 * id and sends it through the queue, and the response or error is only logged.
 */
package com.ts.sscore

import android.content.Context
import android.os.Build
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.av.adblocker.Brand
import java.util.Locale

class DeliveryApiRequests {
    /**
     * Created on first access, and if init has not set a context by then, this throws
     * NullPointerException.
     */
    val volley: RequestQueue by lazy {
        Volley.newRequestQueue(
            context
                ?: throw NullPointerException(" Initialize volley in application class")
        )
    }

    companion object {
        /**
         * Shared instance created on first access, while any other instance would build its own
         * queue.
         */
        val instance: DeliveryApiRequests by lazy { DeliveryApiRequests() }
        var initialized = false
        var context: Context? = null
        private var serviceUrl: String = ""
        var currentLocale = Locale.getDefault()

        //Initialize once
        fun init(context: Context, baseUrl: String) {
            initialized = true
            this.context = context
            serviceUrl = baseUrl
            // Takes the first locale from the configuration on newer APIs, or the single locale on
            // older ones, and keeps it until init runs again.
            currentLocale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0] else context.resources.configuration.locale
        }
    }

    fun sendConverted(fid: String) {
        // For fid 42, the path is m-42-converted on the host set in init.
        val url = "https://$serviceUrl/m-$fid-converted"
        send(url)
    }

    fun sendOpened(fid: String) {
        val url = "https://$serviceUrl/m-$fid-opened"
        send(url)
    }

    fun sendClicked(fid: String) {
        val url = "https://$serviceUrl/m-$fid-clicked"
        send(url)
    }

    private fun send(url: String) {
        // Request a string response from the provided URL.
        val stringRequest = object : StringRequest(Method.GET, Brand.vendorAddress(url),
            { response ->
                Log.d("DeliveryRequestApi", "Response is: $response")
            },
            { e -> Log.e("DeliveryRequestApi", e.message ?: "") }) {
            // Accept-Language carries only the language code, such as "en" for an English locale,
            // without the country.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] =
                    "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.5060.71 Mobile Safari/537.36"
                params["Accept-Language"] = currentLocale.language
                return params
            }
        }
        Log.d("DeliveryRequestApi", "Request is: $url")

        // Add the request to the RequestQueue.
        volley.add(stringRequest)
    }
}
