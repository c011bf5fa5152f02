/*
 * Sends signed JSON requests to the account API through one shared Volley queue and turns replies
 * into stored preferences, event-bus messages and callbacks. makeRequest serializes an
 * IProtectedRequest with Gson and wraps it in SSJsonRequest. Volley then calls getHeaders, which
 * signs the body with the current token, and parses the reply on its worker thread. On success,
 * token, email, credentials and account state are updated on the IO dispatcher before the caller
 * gets the unwrapped payload on the main thread. The token and email fields are shared: login
 * replies overwrite them and later requests sign with them. init must run before instance or
 * volley is first used.
 */
package com.ts.sscore

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.quavero.utilizr.DeviceUuidFactory
import com.quavero.utilizr.Extensions
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.eventBus.RxBus
import com.quavero.utilizr.getPersonalisedDeviceName
import com.ts.sscore.messages.AccountLastUpdated
import com.ts.sscore.messages.AccountUpdated
import com.ts.sscore.messages.BrowserDetailsRecieved
import com.ts.sscore.messages.LogoutMessage
import com.ts.sscore.messages.PreRenewalChanged
import com.ts.sscore.messages.VariableRecievedMessage
import java.lang.reflect.Type
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only these four request types count as sensitive; they are kept out of the debug log on both
 * send and receive, and every other type has its headers and body logged.
 */
internal fun <T> IProtectedRequest<T>.isSensitive() =
        this is AuthRequest
                || this is AuthEncryptedRequest
                || this is AuthWithTokenRequest
                || this is AuthWithWebTokenRequest

/**
 * Singleton reached through instance; the private constructor reads context, so it can only be
 * built after init has stored it.
 */
class ApiRequests private constructor() {
    /**
     * Told after each reply that carries plan data; set by init.
     */
    var listener: IAccountUpdatedListener? = null
    /**
     * Sent as X-EMAIL only when non-empty; login replies replace it, so later requests carry the
     * new address.
     */
    var email: String = UserDetails.emailAddress
    /**
     * Key mixed into every MAC by generateMac; starts from the stored token and is overwritten by
     * login and account-creation replies.
     */
    var token: String = ApiCredentials.encryptedToken
    /**
     * Computed once at construction from the screen size.
     */
    val myDeviceType: String = deviceType
    val hardwareId: String = hardwareId()
    val appVersion: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    var platform: String = "android"
    /**
     * Main-thread scope for success handling; SupervisorJob keeps one failed handler from
     * cancelling the others.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Adds a prebuilt request to the shared queue without the signing, logging or retry setup that
     * makeRequest does.
     */
    fun <T> enque(req: Request<T>) {
        volley.add(req)
    }

    /**
     * Hashes token:/v1/endpoint:body:time, where a {} body counts as empty. AuthKeyRequest
     * serializes to {} because its fields are transient, so token abc and time 1000 give
     * abc:/v1/auth/key::1000.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun generateMac(postData: String, endpoint: String, requestTime: Long): String {
        val data = token + ":" + "/v1/" + endpoint + ":" + (if (postData == "{}") "" else postData) + ":" + requestTime
        return Extensions.getHashSHA256(data)
    }

    private fun hardwareId(): String {
        // The !! makes construction throw if no id comes back.
        return DeviceUuidFactory(context).getLegacyHardwareId(null)!!
    }

    /**
     * Splits devices by physical screen diagonal, with 7 inches or more counting as tablet. For
     * example 1080×1920 pixels at 420 dpi is about 2.57 by 4.57 inches, a 5.24-inch diagonal, so
     * mobile.
     */
    private val deviceType: String
        get() {
            val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
            val yInch: Double = (metrics.heightPixels / metrics.ydpi).toDouble()
            val xInch: Double = (metrics.widthPixels / metrics.xdpi).toDouble()
            val diagonalInches: Double = sqrt(xInch.pow(2.0) + yInch.pow(2.0))
            return if (diagonalInches >= 7) {
                //tablet
                "tablet"
            } else {
                //handset
                "mobile"
            }
        }

    /**
     * Suspends until one of makeRequest's callbacks fires and returns a Result. Errors become
     * failures wrapping an Exception whose message is the error text; T is reified so its class
     * can serve as the Gson target type.
     */
    suspend inline fun <reified T : Any> sendRequest(req: IProtectedRequest<T>): Result<T> {
        return suspendCoroutine { continuation ->
            makeRequest(req, T::class.java, { response: T ->
                continuation.resume(Result.success(response))
            }, { error ->
                continuation.resume(Result.failure(Exception(error)))
            })
        }
    }

    /**
     * Callback entry point: success gets the unwrapped payload on the main thread, and error gets
     * a message after any ApiRequestsApiErrorEvent has been published.
     */
    fun <T> makeRequest(
            req: IProtectedRequest<T>,
            responseType: Type,
            success: (T) -> Unit,
            error: (String) -> Unit
    ) {
        // Seconds since the epoch; the same value feeds X-Time and the MAC, so both describe one
        // moment.
        val requestTime: Long = System.currentTimeMillis() / 1000L
        // Gson skips the @Transient endpoint and method, so the body holds only request data.
        val requestBody: String = gson.toJson(req)

        val url = Extensions.mergePaths(serviceUrl, req.endpoint)
        // The lambda receives SSJsonRequest's message, URL and apiError flag, so title is the URL
        // and full is true only when the error body gave a status message.
        val request = SSJsonRequest(req, url, requestTime, requestBody, responseType, success,
                { msg: String, title: String, full: Boolean ->
                    if (full) {
                        RxBus.publish(ApiRequestsApiErrorEvent(title, msg))
                    }

                    error(msg)
                })

        val sb = StringBuilder()
        sb.append("Sending request to $url").append('\n')

        val isSensitive = req.isSensitive()

        if (!isSensitive) {
            // Reading request.headers runs getHeaders and computes a MAC; Volley calls it again
            // when sending, with the same inputs.
            sb.append("Request headers: " + gson.toJson(request.headers)).append('\n')
            sb.append("Request body: $requestBody").append('\n')
        }

        Log.d(TAG, sb.append("ContentType: " + request.getBodyContentType()).append('\n').toString())

        //set retry policy to 30 seconds and only use 1 retry
        val retryPolicy = DefaultRetryPolicy(30*1000, 1, 2.0f)

        // Before its one retry Volley grows the timeout by timeout times the 2.0 multiplier, so
        // the first attempt waits 30 000 ms and the retry 90 000 ms.
        request.setRetryPolicy(retryPolicy)
        volley.add(request)
    }

    /**
     * Parses replies as responseType and routes them through the shared state and hooks before
     * calling back. Success work runs on the IO dispatcher, then the callback runs on the main
     * dispatcher; failures become a message, the URL and an apiError flag.
     */
    inner class SSJsonRequest<T>(
            private val req: IProtectedRequest<T>,
            private val url: String,
            private val requestTime: Long,
            private val requestBody: String,
            private val responseType: Type,
            onSuccess: (T) -> Unit,
            onError: (msg: String, title: String, error: Boolean) -> Unit
    ) : JsonRequest<T>(req.method, url, requestBody, Response.Listener { result: T ->
        scope.launch {
            //funnel through any hax that needs to be done
            withContext(Dispatchers.IO) {
                //if this is sensitive data store encrypypted token
                if (result is AuthResponse) {
                    // These are the instance fields getHeaders reads, so the next request carries
                    // this email and is signed with this token; a missing value blanks them.
                    token = result.data?.response?.token ?: ""
                    email = result.data?.user?.email ?: ""

                    ApiCredentials.encryptedToken = token
                    UserDetails.emailAddress = email
                }
                if (result is CreateAccountResponse) {
                    token = result.data?.response?.authToken?: ""
                    ApiCredentials.encryptedToken = token
                }
                if (result is GetAccountLastUpdateResponse) {
                    val last = result.data?.response
                    if (last != null) {
                        RxBus.publish(AccountLastUpdated(last.lastUpdateTime, last.recheckInterval))
                    }
                }
                // Every envelope goes through the hooks, then user, plan and translation updates,
                // in that order.
                if (result is BaseResponse<*>) {
                    funnelThroughHooks(result as IBaseResponse)
                    updateDetails(result.data)
                    updateAccountInfo(result.data, req.javaClass)
                    populateApiTranslations(result.data?.i18n)
                }
            }

            //handle success callback with a return type
            if (result is GetVpnServersResponse) {
                // This type is handed over as the whole envelope; every other type is unwrapped
                // below.
                onSuccess(result)
            } else {
                // A BaseResponse yields data.response, or the envelope when that is null. Both
                // shapes fit T because response classes such as AuthResponse extend BaseResponse
                // of their own type.
                onSuccess(
                    ((if (result is BaseResponse<*>)
                        result.data?.response
                    else
                        result)
                            ?: result) as T
                )
            }

        }
    }, Response.ErrorListener { error: VolleyError? ->
        //delete account responses can arrive as auth failures, parse them as a success
        if (error is AuthFailureError) {
            // A 401 or 403 reply to DeleteAccountRequest is parsed with responseType and delivered
            // as success, skipping logout and error handling.
            if (error.networkResponse?.data != null) {
                if (req is DeleteAccountRequest) {
                    val jsonError = String(error.networkResponse!!.data, Charsets.UTF_8)
                    val finalResponseObj = gson.fromJson<T>(jsonError, responseType)

                    onSuccess(
                        ((if (finalResponseObj is BaseResponse<*>)
                            finalResponseObj.data?.response
                        else
                            finalResponseObj)
                                ?: finalResponseObj) as T
                    )
                    return@ErrorListener
                }
            }
        }

        var jsonError: String = ""
        var apiError = false

        jsonError = if (error?.networkResponse?.data != null) {
            String(error.networkResponse!!.data, Charsets.UTF_8)
        } else ""

        if (error?.networkResponse?.data != null) {
            Log.e(TAG, jsonError)
            try {
                // If the body fits the response type, meta.statusMessage becomes the message and
                // apiError triggers the error event; otherwise the raw body stays the message.
                val meta: BaseResponse<*> = gson.fromJson(jsonError, responseType)
                jsonError = meta.meta.statusMessage
                apiError = true
            } catch (e: Exception) {
            }
        }

        // Every other auth failure asks subscribers to log out.
        if (error is AuthFailureError) {
            RxBus.publish(LogoutMessage(error.message ?: ""))
        }

        // Connection failures get a translated message and never raise the error event.
        if (error is NoConnectionError) {
            jsonError = L.t("Error connecting to server. Please check your internet connection and try again")
            apiError = false
        }

        onError(jsonError, url, apiError)
    }) {
        // Volley calls this when sending; LinkedHashMap keeps the headers in insertion order.
        override fun getHeaders(): Map<String, String> {
            // build headers
            val headers: MutableMap<String, String> = LinkedHashMap()
            if (email.isNotEmpty()) {
                headers["X-EMAIL"] = email
            }
            headers["X-Time"] = requestTime.toString()
            headers["X-Platform"] = "android"
            headers["X-ClientId"] = hardwareId
            // Signs with the current token field, which a login reply may have changed since this
            // request was built.
            headers["X-Token"] = generateMac(requestBody, req.endpoint, requestTime)
            headers["X-Device"] = myDeviceType
            headers["X-AppVersion"] = appVersion
            headers["X-OSVersion"] = Build.VERSION.RELEASE
            // URL-encoded so any character in the device name fits in a header value.
            headers["X-Device-Name"] = URLEncoder.encode(getPersonalisedDeviceName(context), "utf-8")
            headers["Content-Type"] = "application/json"
            return headers
        }

        // Runs on Volley's network thread. Any exception, Gson parse failures included, becomes
        // Response.error and takes the ErrorListener path.
        protected override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
            try {

                // parseCharset reads the Content-Type charset and falls back to ISO-8859-1 when
                // none is given.
                val json = String(
                    response?.data ?: ByteArray(0),
                    Charset.forName(HttpHeaderParser.parseCharset(response?.headers))
                );

                // For two request types the first key inside response is renamed from data to Jwt
                // before parsing. The match is exact text, so whitespace after response: leaves
                // the body unchanged.
                val jsonFinal = if(req is GetAviraVpnAuth || req is GetPangoVPNCredentials) json.replace("\"response\":{\"data\"", "\"response\":{\"Jwt\"") else json

                val sb = StringBuilder()
                sb.append("Received response from $url").append('\n')

                val isSensitive = req.isSensitive()

                if (!isSensitive) {
                    sb.append("Response headers: " + gson.toJson(response?.headers ?: "")).append('\n')
                    sb.append("Response body: $jsonFinal").append('\n')
                }
                sb.append("Duration: " + response?.networkTimeMs + " ms")

                Log.d(TAG, sb.append('\n').toString())

                // return
                val res = gson.fromJson(jsonFinal, responseType) as T

                @Suppress("DEPRECATION")
                return Response.success(
                    res,
                    HttpHeaderParser.parseCacheHeaders(response)
                )

            } catch (e: com.android.volley.VolleyError) {
                Log.e(TAG, "Url: $url${e.message}")
                return Response.error(e)
            } catch (e: Exception) {
                Log.e(TAG, "Url: $url${e.message}")
                return Response.error(com.android.volley.VolleyError(e.message))
            }
        }
    }

    /**
     * Applies side effects by envelope type. Each branch returns, so only the first matching type
     * acts and other types do nothing; it runs on the IO dispatcher before updateDetails and
     * updateAccountInfo.
     */
    internal fun funnelThroughHooks(resp: IBaseResponse) {
        if(resp is GetAccountChallengeResponse) {
            // Challenge replies stop here with no side effect.
            return
        }
        if(resp is AuthResponse) {
            ApiCredentials.encryptedToken = resp.data?.response?.token ?: ""
            token = resp.data?.response?.token ?: ""

            return
        }
        if(resp is CreateAccountResponse) {
            ApiCredentials.encryptedToken = resp.data?.response?.authToken ?: ""
            return
        }
        if(resp is GetPushTokenResponse) {
            ApiCredentials.encryptedPushToken = resp.data?.response?.authToken ?: ""
            // A missing expiry is stored as Long.MIN_VALUE, and a missing token or channel as
            // empty text.
            ApiCredentials.pushTokenExpiryTimestamp = resp.data?.response?.remainingTtl ?: Long.MIN_VALUE
            ApiCredentials.pushChannel = resp.data?.response?.channelName ?: ""
            return
        }
        if(resp is GetConfigResponse) {
            ApiCredentials.encryptedVpnCertificate = resp.data?.response?.getOpenVpnConfig() ?: ""
            ApiCredentials.encryptedSharedSecret = resp.data?.response?.secret ?: ""
            return
        }
        if(resp is GetVpnAccountResponse) {
            UserDetails.VPNUsername = resp.data?.response?.username ?: ""
            ApiCredentials.passwordSecure = resp.data?.response?.password ?: ""
            return
        }
        if(resp is AviraVpnConfigResponse) {
            ApiCredentials.encryptedVpnCertificate = resp.data?.response?.config ?: ""
            return
        }
        if(resp is WindScribeVPNExpiryResponse) {
            RxBus.publish(resp.data?.response ?: WindScribeVPNExpiryResponse(null))
            return
        }
        if(resp is GetMobileBrowserConfigResponse) {
            val querySearch = resp.data?.response?.querySearch?: ""
            val querySuggestion = resp.data?.response?.querySuggestion?:""
            RxBus.publish(BrowserDetailsRecieved(querySearch, querySuggestion))
            return
        }
        if(resp is GiftResponse) {
            UserAccount.setGiftDetailsObject(resp.data?.response)
            return
        }
        if(resp is AutoLoginResponse) {
            UserAccount.usersUpgradeLink = resp.data?.response?.upgrade?:""


            // A missing token, query or upgrade link is stored as empty text.
            ApiCredentials.encryptedSSOToken = resp.data?.response?.token?: ""
            //set sso query param
            ApiCredentials.SSOQueryParam = resp.data?.response?.urlQuery?: ""

            //set the sso refresh anytime after ttl expires which is in seconds to store the system clock time in future
            ApiCredentials.SSOExpiryTimestamp = resp.data?.response?.let { System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(it.ttl) } ?: 0L
            // A ttl of 3600 seconds stores now plus 3 600 000 ms. With no inner response a
            // placeholder with an empty token and Long.MIN_VALUE is published, so subscribers
            // still hear back.
            RxBus.publish(resp.data?.response ?: AutoLoginResponse("", Long.MIN_VALUE))
            return
        }

        if(resp is GetAddonsResponse) {
            RxBus.publish(resp.data?.response ?: GetAddonsResponse(HashMap()))
            return
        }

        if(resp is GetVariableResponse) {
            val review = resp.data?.response?.android_TrustPilotReview ?: ""
            RxBus.publish(VariableRecievedMessage(review))
            return
        }
    }

    /**
     * Plain GET that returns the body text, or null on any error. It uses Volley's default retry
     * policy and sends no signing headers.
     */
    suspend fun makeRequest(url: String) : String? = suspendCoroutine { cont ->

        val request = StringRequest(
            Request.Method.GET,
            url,
            { response ->
                cont.resume(response)
            },
            {
                cont.resume(null)
            })

        volley.add(request)
    }

    private fun decodeJwt(jwt: String): String {
        val sb = StringBuilder()

        val split = jwt.split(".")
        try {
            var counter = 0
            for (str in split) {
                if (counter++ >= 2) break
                val decode = Base64.decode(str.toByteArray(charset("UTF-8")), Base64.URL_SAFE)
                if (counter != 1) {
                    sb.append(String(decode, charset("UTF-8")))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Couldn't decode jwt", e)
        }

        return sb.toString()
    }

    /**
     * Passes each inner pair with its outer key: {x: {k: v}} becomes addCustomTranslation(k, x,
     * v). A null map does nothing.
     */
    fun populateApiTranslations(apiTranslations: Map<String, Map<String, String>>?) {
        apiTranslations?.forEach { translateTexts ->
            translateTexts.value.forEach {
                L.addCustomTranslation(it.key, translateTexts.key, it.value)
            }
        }
    }

    /**
     * Only an envelope with a plan changes UserAccount. The listener is then notified and
     * AccountUpdated is published with the request class.
     */
    fun updateAccountInfo(data: IData?, requestType: Type) {
        if (data?.plan != null) {
            val planObj = data.plan ?: return
            UserAccount.planName = planObj.name
            UserAccount.planCode = planObj.planCode
            UserAccount.activeAddonPlanCodes = planObj.activeAddonPlanCodes
            UserAccount.discountPercentage = planObj.discountPercentage.toFloat()
            UserAccount.planExpires = planObj.expiry.time
            UserAccount.status = planObj.status
            UserAccount.deviceIsLicenced = data.user.isLicenced

            UserAccount.vpnIsUpsellForBrand = planObj.vpnIsUpsell
            UserAccount.vpnUpsellActive = planObj.vpnUpsellActive
            UserAccount.vpnUpsellExpired = planObj.vpnUpsellExpired
            UserAccount.VpnDiscountPercentage = planObj.vpnDiscountPercentage.toInt()
            UserAccount.totalAvUpsellActive = planObj.totalAvUpsellActive

            UserAccount.pwdVaultIsUpsellForBrand = planObj.pwdVaultIsUpsell
            UserAccount.pwdVaultUpsellActive = planObj.pwdVaultUpsellActive
            UserAccount.pwdVaultUpsellExpired = planObj.pwdVaultUpsellExpired
            UserAccount.PwdVaultDiscountPercentage = planObj.pwdVaultDiscountPercentage.toInt()
            UserAccount.totalPasswordUpsellActive = planObj.totalPasswordUpsellActive
            UserAccount.totalPasswordUpsellExpired = planObj.totalPasswordUpsellExpired

            UserAccount.idProtectIsUpsellForBrand = planObj.idProIsUpsell
            UserAccount.idProtectUpsellActive = planObj.idProUpsellActive
            UserAccount.idProtectUpsellExpired = planObj.idProUpsellExpired
            UserAccount.IdProtectDiscountPercentage = planObj.idProDiscount.toInt()
            UserAccount.setAvailableServices(planObj.availableServices)

            // Compared before the store below, so PreRenewalChanged fires only when the value
            // changes.
            if(UserAccount.preRenewalEligible != planObj.preRenewalEligible)
                RxBus.publish(PreRenewalChanged(planObj.preRenewalEligible))

            UserAccount.preRenewalEligible = planObj.preRenewalEligible
            UserAccount.preRenewalDiscount = planObj.preRenewalDiscount.toInt()

            listener?.onAccountUpdated()
            RxBus.publish(AccountUpdated(requestType, data.user.isLicenced))
        }
    }

    fun updateDetails(data: IData?) {
        if(data?.user == null) return

        UserDetails.id = data.user.id
        UserDetails.name = data.user.name
        UserDetails.trials = data.user.trials
        // A null childDomain is stored as empty text.
        UserDetails.childDomain = data.user.childDomain ?: ""
        UserDetails.VpnUserLatLong = data.user.latLong
        UserDetails.emailAddress = data.user.email
        UserDetails.displayEmail = data.user.displayEmail
        UserDetails.isGroupUser = data.user.groupUser
        UserDetails.isVerified = data.user.verified
    }

    companion object {
        const val TAG: String = "ApiRequests"

        /**
         * Built on first use from the stored context; using it before init throws
         * NullPointerException.
         */
        val volley: RequestQueue by lazy {
            if (!::context.isInitialized) throw NullPointerException(" Initialize volley in application class")
            Volley.newRequestQueue(context)
        }
        /**
         * Created on first access, which must come after init has stored the context.
         */
        val instance: ApiRequests by lazy {
            ApiRequests()
        }

        var initialized: Boolean = false
        private lateinit var context: Context

        var serviceUrl: String = "https://api.service.example/v1/"

        fun init(context: Context, apiUrl: String, listener: IAccountUpdatedListener, platform: String = "android"){
            initialized = true
            // Set before instance is touched on the next lines, because constructing it reads
            // context; applicationContext avoids keeping a passed-in Activity alive.
            Companion.context = context.applicationContext
            serviceUrl = apiUrl
            instance.platform = platform
            instance.listener = listener
        }

        /**
         * Builds a new Gson on each access, with dates as yyyy-MM-dd HH:mm:ss and DataBreach
         * parsed by its own adapter.
         */
        val gson: Gson
            get() = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(DataBreach::class.java, DataBreachAdapter())
                .create()

    }
}
