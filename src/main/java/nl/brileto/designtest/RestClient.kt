/*
 * Sends the app's server requests through Volley and turns each JSON reply into a success or
 * failure callback. Most public helpers build a FormData and hand it to performRequest, which adds
 * defaultArguments, puts GET parameters in the URL or POST parameters in a form-encoded body, and
 * enqueues the request on AppController. Replies pass through handleSuccess, which maps the JSON
 * "status" field to success or to a StatusCodeException. Transport errors pass through
 * handleErrorMessage, which picks a user-facing message and logs an analytics event. The companion
 * object holds the shared baseUrl, userType and uniqueID read by every request, and lazily builds
 * three instances that differ in timeout, retry count, priority and queue.
 */
package nl.brileto.designtest

import android.content.Context
import android.os.Build
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.crashlytics.android.answers.CustomEvent
import io.sentry.Sentry
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.Locale
import java.util.TimeZone
import nl.brileto.designtest.extensions.internetStatus
import nl.brileto.designtest.extensions.toTrueOrFalseString
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.VolleyFileSend
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ErrorCodes
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.Try
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject

class RestClient{

    /**
     * Initial timeout in milliseconds, passed to the DefaultRetryPolicy that performRequest sets
     * on each request.
     */
    var connectionTimeout: Int = 20000
    /**
     * Number of retries after the first attempt, passed to the same retry policy.
     */
    var connectionRetries: Int = 2
    /**
     * Returned by CustomJsonObjectRequest.getPriority, so Volley orders this instance's requests
     * against other queued work.
     */
    var priority: Request.Priority = Request.Priority.NORMAL
    /**
     * When true, performRequest and getplain enqueue through enqueueCacheRequest under the "cache"
     * tag instead of enqueueRequest.
     */
    var isCacheRequest = false

    /**
     * Read by handleErrorMessage when it labels analytics events, so it must be set before a
     * request can fail; the three companion getters are where it gets set.
     */
    private lateinit var name : String


    /**
     * Receives either the parsed JSON reply or an Exception whose message is meant for display.
     */
    interface ResponseCallback {
        fun fail(error: Exception)
        fun success(response: JSONObject)
    }

    /**
     * String variant, used by getplain.
     */
    interface ResponseStringCallback {
        fun fail(error: Exception)
        fun success(response: String)
    }

    /**
     * Page variant, used by searchWithQuery.
     */
    interface ResponsePageCallback {
        fun success(response: Page)
        fun fail(error: Exception)
    }

    /**
     * Sends the query as the GET parameter "q" and hands the reply to the callback object built by
     * searchResponseCallback, together with parent.
     */
    fun searchWithQuery(url: String, query: String, parent: Node?, callback: ResponsePageCallback) {
        val arguments = FormData()
        arguments["q"] = query

        // Cancels every request still queued under the "search" tag, so a reply to an older query
        // cannot reach the caller after a newer query has been sent.
        AppController.instance?.cancelPendingRequests("search")

        performRequest(Request.Method.GET, url, arguments, searchResponseCallback(parent, callback), "search")
    }


    /**
     * Every login method posts a "logintype" value and wraps the callback with
     * handleSessionStorage, so the reply passes through the session-storage callback before it
     * reaches the caller.
     */
    fun loginWithGuest(callback: ResponseCallback, url: String = "v3/view/authenticate") {

        val arguments = FormData()
        arguments["logintype"] = "guest"

        AlmaLog.event(CustomEvent("Login action").putCustomAttribute("Login type", "Guest"))

        post(url, arguments, handleSessionStorage(callback))
    }

    /**
     * Same as loginWithGuest, plus an "app_id" field that selects the container app on the server.
     */
    fun customContainerLogin(callback: ResponseCallback, url: String = "v3/view/authenticate", appId: String) {

        val arguments = FormData()
        arguments["logintype"] = "guest"
        arguments["app_id"] = appId


        AlmaLog.event(CustomEvent("Login action").putCustomAttribute("Login type", "Guest"))

        post(url, arguments, handleSessionStorage(callback))
    }

    fun loginWithFacebook(userid: String, authToken: String, callback: ResponseCallback) {

        val arguments = FormData()
        arguments["userid"] = userid
        arguments["authtoken"] = authToken
        arguments["logintype"] = "facebook"

        AlmaLog.event(CustomEvent("Login action").putCustomAttribute("Login type", "Facebook"))

        post("v3/view/authenticate", arguments, handleSessionStorage(callback))
    }

    fun loginWithGemeente(postalcode: String, callback: ResponseCallback) {

        val arguments = FormData()
        arguments["username"] = postalcode
        arguments["logintype"] = "citizen"

        AlmaLog.event(CustomEvent("Login action").putCustomAttribute("Login type", "Gemeente"))

        post("v3/view/authenticate", arguments, handleSessionStorage(callback))
    }

    fun loginQr(qrCode: String, callback: ResponseCallback) {

        val arguments = FormData()
        arguments["qr"] = qrCode
        arguments["logintype"] = "qr"

        AlmaLog.event(CustomEvent("Login action").putCustomAttribute("Login type", "Gemeente"))

        post("v3/view/authenticate", arguments, handleSessionStorage(callback))
    }



    /**
     * extraParams are added after the fixed username, password and logintype fields.
     */
    fun loginWithCredentials(username: String, password: String, callback: ResponseCallback, extraParams: FormData = FormData()) {

        val arguments = FormData()
        arguments["username"] = username
        arguments["password"] = password
        arguments["logintype"] = "user"
        arguments.putAll(extraParams)

        AlmaLog.event(CustomEvent("Login action").putCustomAttribute("Login type", "Credentials"))

        post("v3/view/authenticate", arguments, handleSessionStorage(callback))
    }

    /**
     * Reuses the stored session: it either replays the stored authenticate JSON without any
     * network call, or posts the given parameters to the authenticate endpoint.
     */
    fun loginWithCurrentSession(callback: ResponseCallback, parameters: FormData = FormData(), context: Context) {

        // Assigning baseUrl runs its setter, which also updates the Sentry tags.
        SessionManager.instance.getEnvironmentUrl()?.let { url ->
            baseUrl = url
        }
        val internetStatus = context.internetStatus
        val authenticatedJson = SessionManager.instance.getAuthenticate()

        // The replay happens only when the device is offline and an authenticate JSON is stored;
        // when online, or when nothing is stored, the request goes to the server.
        if (!internetStatus.isConnected && authenticatedJson != null) {
            //Turbo login
            AlmaLog.d("Turbo login")
            try {
                // The stored JSON goes straight to the caller, without handleSessionStorage and
                // without any status check.
                callback.success(authenticatedJson)
            } catch (e: JSONException) {
                // Reached only if the caller's success handler throws a JSONException while
                // reading the stored JSON; the method then falls back to a real authenticate
                // request.
                post("v3/view/authenticate", parameters, handleSessionStorage(callback))
            }
        } else {

            AlmaLog.event(CustomEvent("Login action").putCustomAttribute("Login type", "Existing Session"))

            post("v3/view/authenticate", parameters, handleSessionStorage(callback))

        }
    }

    /**
     * Wraps the caller's callback so that authenticate replies go through the session-storage
     * callback before the caller sees them.
     */
    private fun handleSessionStorage(callback: ResponseCallback): ResponseCallback {
        return sessionStorageCallback(callback)
    }
    // Generic calling method to handle whole url a such
    fun get(url: Link, formData: FormData, useContent: Boolean = false, allowCacheVersion: Boolean = true, callback: ResponseCallback? = null,
            skipCache: Boolean = !allowCacheVersion, needsUserToken: Boolean = true, push: Boolean = false, useCache: Boolean = !skipCache, action: ResponseCallback? = null,
            additionalToken: Boolean = needsUserToken) {
        // The defaults chain together: skipCache is the inverse of allowCacheVersion and useCache
        // is the inverse of skipCache. So get(link, data, allowCacheVersion = false) ends up with
        // useCache false, unless useCache is passed explicitly.
        val link = url
        val arguments = formData
        // callback wins over action. If both are null, the method returns without sending
        // anything.
        val callback = callback ?: action ?: return
        // Shadows the parameter, so only useCache reaches getResponseCallback; a caller passing
        // only allowCacheVersion affects it through the default chain.
        val allowCacheVersion = useCache
        val linkContent = link.linkContent

        // With useContent set and content already stored on the link, the callback runs
        // synchronously and no request is made.
        if (useContent && linkContent != null) {
            // Use content of the link if it is available
            callback.success(linkContent)
        } else {
            // Otherwise request the link
            performRequest(Request.Method.GET, link.url, arguments, getResponseCallback(callback, allowCacheVersion, link), "default", link = link)
        }
    }



    // Fetches a link as a plain string
    @Throws(UnsupportedEncodingException::class)
    fun getplain( link: Link, arguments: FormData, callback: ResponseStringCallback) {

        // Unlike get, stored link content is always used when present; there is no flag to force a
        // network fetch.
        val linkContent = link.linkContent

        if (linkContent != null) callback.success(linkContent.toString())
        else {
            // Adds the default arguments into the caller's own map, so the caller's FormData is
            // changed by this call.
            arguments.putAll(defaultArguments())
            val responseCallback = plainStringListener(callback)
            val errorCallback = plainStringErrorListener(callback)
            // All arguments go in the query string; the Link path is appended directly to baseUrl.
            val url = baseUrl + link.url + "?" + queryStringFromHashmap(arguments)

            // No retry policy is set here, so Volley's default policy applies rather than
            // connectionTimeout and connectionRetries.
            var jsonObjRequest = StringRequest(Request.Method.GET, url, responseCallback, errorCallback)

            val appController = AppController.instance
            if (appController != null) {
                try {
                    // Both branches use the tag "cache"; only the queue chosen by AppController
                    // differs.
                    if (!isCacheRequest)
                        appController.enqueueRequest(jsonObjRequest, "cache")
                    else
                        appController.enqueueCacheRequest(jsonObjRequest, "cache")
                } catch (e: NullPointerException) {
                    AlmaLog.e(e)
                    // A NullPointerException while enqueuing is reported to the caller as a
                    // no-connection error.
                    callback.fail(Exception(Translations.app_error_no_connection))
                }
            } else {
                // Without an AppController the problem is only logged and the callback receives
                // nothing.
                val e = Exception("AppController instance is not available anymore?")
                AlmaLog.e(e)
            }

        }
    }

    /**
     * Plain GET to a path relative to baseUrl, tagged "default", with the reply handled on the
     * main thread.
     */
    fun get(path: String, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.GET, path, arguments, callback, tag = "default")
    }

    fun getNoStatus(path: String, arguments: FormData, callback: ResponseCallback) {
        // runOnTheMainThread = false makes handleSuccess run inside parseNetworkResponse on
        // Volley's network thread, so this callback runs off the main thread.
        performRequest(Request.Method.GET, path, arguments, callback, tag = "default", runOnTheMainThread = false)
    }

    //Is used for deleting a link with a link
    fun delete(path: Link, arguments: FormData, callback: ResponseCallback) {
        // Passing the link lets errorCallback use the link's fallback when the connection fails.
        performRequest(Request.Method.DELETE, path.url, arguments, callback, "default", link = path)
    }

    fun postWithSession(path: Link, arguments: FormData, callback: ResponseCallback) {
        // Like post(Link), but the reply first goes through the session-storage callback, as in
        // the login methods.
        performRequest(Request.Method.POST, path.url, arguments, handleSessionStorage(callback), "default", link = path)
    }

    // Post a link
    fun post(path: Link, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.POST, path.url, arguments, callback, "default", link = path)
    }

    // Post to a path
    fun post(path: String, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.POST, path, arguments, callback, "default")
    }


    /**
     * The url is used as given, without baseUrl, and the form fields sent with the file are the
     * default arguments only.
     */
    fun doFileUploadRequest(url: String, filename: String, file: File,
                            callback: ResponseCallback, progress_call: (Long, Int) -> Unit) {

        val formData = defaultArguments()
        // DefaultRetryPolicy() uses Volley's own defaults, not this instance's connectionTimeout
        // and connectionRetries.
        val policy = DefaultRetryPolicy()

        val jsObjRequest = VolleyFileSend(url,fileUploadErrorListener(callback),
                fileUploadListener(callback),
                file,file.length(),null, formData.toMap(),filename,fileUploadProgress(progress_call))

        jsObjRequest.retryPolicy = policy
        // add the request object to the queue to be executed
        jsObjRequest.tag = "Postrequest"
        // Requires AppController.instance; the !! throws a NullPointerException when it is null.
        AppController.instance!!.enqueueRequest(jsObjRequest)

    }

    // When runOnTheMainThread is false the response is handled on the network thread in parseNetworkResponse
    private fun performRequest(method: Int, path: String, parameters: FormData, callback: ResponseCallback, tag: String, runOnTheMainThread: Boolean = true, link: Link? = null) {


        // The try covers the UnsupportedEncodingException that queryStringFromHashmap can throw;
        // it is logged and passed to the callback.
        try {
            // The defaults are merged into the caller's map. For a POST they end up twice: once in
            // the URL query built on the next lines and once in the body made from parameters.
            parameters.putAll(defaultArguments())
            var url: String
            val data: String
            var loggableUrl: String
            if (method == Request.Method.POST) {
                // A fresh defaultArguments map, so the POST URL carries only the default fields,
                // while the caller's fields travel in the body.
                url = baseUrl + path + "?" + queryStringFromHashmap(defaultArguments())
                data = queryStringFromHashmap(parameters)

                AlmaLog.d("REQUEST POST")
                // The full curl line, body included, is kept only in loggableUrl, which is passed
                // on to performRequestTask in test apps.
                loggableUrl = "curl --data '${data}' '${url}' | jq ."
                // The body may hold credentials, so it is left out of the log
                AlmaLog.d("curl --data '<hidden>' '${url}' | jq .")
            } else {
                // GET and DELETE carry all parameters in the URL and send an empty body string.
                data = ""
                loggableUrl = baseUrl + path + "?" + queryStringFromHashmap(parameters)
                url = loggableUrl
                AlmaLog.d("REQUEST GET curl '${loggableUrl}' | jq .")
            }

            // In test apps performRequestTask also runs on a background thread through Anko's
            // doAsync; the method does not return there, so the queued request below is still
            // sent.
            if(AppController.is_test_app()) {
                doAsync {
                    performRequestTask(method, loggableUrl, parameters, callback)
                }
            }

            // Form encoded request with the priority of this connection
            class CustomJsonObjectRequest(requestMethod: Int, requestUrl: String, requestBody: String,
                                          listener: Response.Listener<JSONObject>,
                                          errorListener: Response.ErrorListener,
                                          val custom_priority: Request.Priority
            ) : JsonObjectRequest(requestMethod, requestUrl, requestBody, listener, errorListener) {
                /**
                 * Overrides the JSON content type, so the body string built by
                 * queryStringFromHashmap is sent as a form post. paramsEncoding is Volley's
                 * request encoding, UTF-8 unless overridden.
                 */
                override fun getBodyContentType(): String {
                    return "application/x-www-form-urlencoded; charset=" + paramsEncoding
                }

                override fun getPriority(): Request.Priority {
                    return custom_priority
                }

                /**
                 * Runs on Volley's network thread before the listener. With runOnTheMainThread
                 * false, the callback is invoked from here.
                 */
                override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                    val resp = super.parseNetworkResponse(response)
                    val jsonObject = resp.result

                    if (!runOnTheMainThread) {
                        handleSuccess(jsonObject, callback)

                    }
                    return resp
                }
            }

            // Ignores the reply when runOnTheMainThread is false, so handleSuccess runs only once
            // per reply.
            val responseCallback = Response.Listener<JSONObject> { response ->
                if (runOnTheMainThread) {
                    handleSuccess(response, callback)
                }
            }
            val errorCallback = Response.ErrorListener { error ->
                if (error is NoConnectionError || error is NetworkError || error is TimeoutError || error is UnknownHostException) {
                    val app_error_no_connection = Translations.app_error_no_connection
                    // For such links, the request is handed to
                    // FirebaseReceiver.fallbackPersistenceRequest. The caller then gets the link's
                    // stored content as a success when it exists, and the no-connection message
                    // otherwise.
                    if (link != null && link.useContentAsLinkAndFirebase) {
                        // Keep the request for later and fall back to the content of the link
                        FirebaseReceiver.fallbackPersistenceRequest(link, method, parameters)
                        val linkContent = link.linkContent
                        if (linkContent != null) {
                            callback.success(linkContent)
                        } else {
                            handleErrorMessage(callback, error, app_error_no_connection)
                        }
                    } else {
                        handleErrorMessage(callback, error, app_error_no_connection)
                    }
                } else if (error is ServerError) {
                    // In Volley this also catches ClientError, its subclass for 4xx codes; 401 and
                    // 403 arrive as AuthFailureError in the next branch.
                    handleErrorMessage(callback, error, Translations.app_error_server)
                } else if (error is AuthFailureError) {
                    handleErrorMessage(callback, error, Translations.app_error_authenticate)
                } else if (error is JSONException) {
                    AlmaLog.event(CustomEvent("Connection error").putCustomAttribute("Error type", error.javaClass.name))
                    AlmaLog.client_error(error)
                    callback.fail(Exception("Data from server is invalid"))
                } else {
                    // Covers the remaining Volley errors, for example ParseError when the reply
                    // body is not valid JSON.
                    val errorMessage = Translations.unknown_error(2)
                    handleErrorMessage(callback, error, errorMessage)
                }
            }

            // method, url and data come from the branch above; priority is this instance's field
            // and is read back through getPriority.
            val jsonObjRequest = CustomJsonObjectRequest(method, url, data,
                    responseCallback, errorCallback, priority
            )

            // With a backoff multiplier of 1.0, Volley adds the current timeout to itself on every
            // retry. For the default connection (20000 ms, 2 retries) the three attempts time out
            // after 20000, 40000 and 80000 ms.
            jsonObjRequest.retryPolicy = DefaultRetryPolicy(connectionTimeout, connectionRetries, 1.0f)

            //add the request object to the queue to be executed
            val appController = AppController.instance
            if (appController != null) {
                try {
                    // The background connection has isCacheRequest set, so its requests go to the
                    // cache queue under the tag "cache" instead of the caller's tag.
                    if (!isCacheRequest) {
                        appController.enqueueRequest(jsonObjRequest, tag)
                    } else {
                        appController.enqueueCacheRequest(jsonObjRequest, "cache")
                    }
                } catch (e: NullPointerException) {
                    // A NullPointerException while enqueuing reaches the caller as the
                    // no-connection message.
                    callback.fail(java.lang.Exception(Translations.app_error_no_connection))
                }
            } else {
                // As in getplain, a missing AppController is only logged and no callback runs.
                val e = java.lang.Exception("AppController instance is not available anymore?")
                AlmaLog.e(e)
            }


        } catch (e: UnsupportedEncodingException) {
            AlmaLog.e(e)
            callback.fail(e)
        }
    }

    /**
     * Raised for server statuses 2, 3 and 4. UnknownStatusCodeException extends it, so a caller
     * catching StatusCodeException receives both kinds.
     */
    open class StatusCodeException(error: String) : Exception(error)
    class UnknownStatusCodeException(error: String) : StatusCodeException(error)

    /**
     * Maps the server's "status" field to the outcome. {"status":1} gives success,
     * {"status":3,"message":"x"} gives fail(StatusCodeException("x")), {"status":7} gives
     * UnknownStatusCodeException, and a missing status makes getInt throw, which is caught below.
     */
    private fun handleSuccess(jsonResponse: JSONObject, callback: ResponseCallback) {

        try {
            // getInt also accepts numeric strings, so "1" counts the same as 1.
            when (jsonResponse.getInt("status")) {
                1 -> callback.success(jsonResponse)
                2, 3, 4 -> {
                    val errorMessage = jsonResponse.optString("message", Translations.app_error_wrong_error_code)
                    callback.fail(StatusCodeException(errorMessage))
                }
                else -> {
                    val errorMessage = jsonResponse.optString("message", Translations.unknown_error(1))
                    callback.fail(UnknownStatusCodeException(errorMessage))
                }
            }
        } catch (e: JSONException) {
            // The callback is told first and the exception is logged afterwards.
            callback.fail(e)
            AlmaLog.e(e)
        }

    }

    /**
     * Chooses the message for a failed request. If the error carries a body with a JSON "message",
     * that message is used. If the body is not JSON, default_error_message plus ErrorCodes(2) is
     * used. If there is no body at all, default_error_message plus ErrorCodes(1) is used.
     */
    private fun handleErrorMessage(callback: ResponseCallback, error: VolleyError, default_error_message: String) {

        if (error.networkResponse?.data != null) {
            try {
                // Kotlin's String(ByteArray) decodes the body as UTF-8.
                val jsonObject = JSONObject(String(error.networkResponse.data))
                val errorMessage = jsonObject.optString("message", default_error_message)

                AlmaLog.event(CustomEvent("Error message").putCustomAttribute("Error type", errorMessage))

                callback.fail(Exception(errorMessage))
                AlmaLog.client_error(error)


            } catch (jsonError: JSONException) {
                AlmaLog.d("Could not create JSON from the return data")
                AlmaLog.d("FAILED REQUEST DATA:")
                try {
                    AlmaLog.d(String(error.networkResponse.data))
                } catch (e: Exception){
                    AlmaLog.d("Unknown data")
                }


                // Labels the event with the connection name, for example "MALFORMED_JSON reliable"
                // on the reliable connection.
                val data = "MALFORMED_JSON " + name
                AlmaLog.event(CustomEvent("Login error").putCustomAttribute("Error type", data))

                val exceptionMessage = default_error_message + " " + ErrorCodes(2)
                callback.fail(Exception(exceptionMessage))
            }

        } else {

            // Order matters here: NoConnectionError is a subclass of NetworkError in Volley, so it
            // must be tested first to get its own label.
            var custom_message: String? = when (error) {
                is NoConnectionError -> "No connection"
                is NetworkError -> "Network error"
                is TimeoutError -> "Timeout"
                is UnknownHostException -> "Unknown host"
                is ServerError -> "Server Error"
                is AuthFailureError -> "AuthFailureError"
                is ParseError -> "Parse Error"
                else -> {
                    "NO_DATA"
                }
            }
            // Keeps at most 98 characters; a 150-character message is cut to its first 98.
            val le_message = error.message?.let {
                if (it.length > 98) it.substring(0, 98) else it
            }


            // Every branch above yields a non-blank label, so the connection name is always
            // appended. For example, a timeout on the background connection is logged as "Timeout
            // background".
            val customMessageAppend = if (!custom_message.isNullOrBlank()) {
                " " + name
            } else {
                ""
            }

            custom_message = custom_message + customMessageAppend
            AlmaLog.event(CustomEvent("Connection error").putCustomAttribute("Error type", custom_message).
                    putCustomAttribute("Error message", le_message ?: "NO ERROR MESSAGE"))

            // The caller gets only the default message plus a code; the Volley message goes to
            // analytics and the debug log.
            callback.fail(Exception(default_error_message + " " + ErrorCodes(1)))


            AlmaLog.d(error)
        }


    }


    companion object {
        // Java-style accessors, as the callers use them
        @JvmName("defaultConnectionFun") fun getDefaultConnection() = defaultConnection
        @JvmName("backgroundConnectionFun") fun getBackgroundConnection() = backgroundConnection
        @JvmName("reliableConnectionFun") fun getReliableConnection() = reliableConnection
        @JvmName("baseUrlFun") fun getBaseUrl() = baseUrl
        @JvmName("setBaseUrlFun") fun setBaseUrl(url: String?) { baseUrl = url }
        @JvmName("containerUrlFun") fun getContainerUrl() = containerUrl
        @JvmName("setContainerUrlFun") fun setContainerUrl(url: String?) { containerUrl = url }
        @JvmName("setUserTypeFun") fun setUserType(type: String) { userType = type }

        // The listeners and callbacks of the requests (RestClient*.kt)
        private fun searchResponseCallback(parent: Node?, callback: ResponsePageCallback) = RestClientSearchCallback(parent, callback)
        private fun sessionStorageCallback(callback: ResponseCallback) = RestClientSessionStorageCallback(callback)
        private fun getResponseCallback(callback: ResponseCallback, allowCacheVersion: Boolean, link: Link) = RestClientGetCallback(callback, allowCacheVersion, link)
        private fun plainStringListener(callback: ResponseStringCallback) = RestClientPlainResponseListener(callback)
        private fun plainStringErrorListener(callback: ResponseStringCallback) = RestClientPlainErrorListener(callback)
        private fun fileUploadErrorListener(callback: ResponseCallback) = RestClientUploadErrorListener(callback)
        private fun fileUploadListener(callback: ResponseCallback) = RestClientUploadResponseListener(callback)
        private fun fileUploadProgress(progress: (Long, Int) -> Unit) = RestClientUploadProgress(progress)
        /**
         * Declared as an extension on AnkoAsyncContext, so performRequest can call it inside its
         * doAsync block, where that context is the receiver.
         */
        private fun AnkoAsyncContext<RestClient>.performRequestTask(method: Int, debugString: String, parameters: FormData, callback: ResponseCallback) =
                RestClientPerformRequest(method, debugString, parameters, callback).invoke(this)
        /**
         * Default result for statupRequest, so callers that need no answer can omit the callback.
         */
        private val statupRequestDefault: (StartupResponse?) -> Unit = RestClientStartupIgnore
        private fun statupSuccessListener(prev: StartupResponse?, result: (StartupResponse?) -> Unit) = RestClientStartupSuccessListener(prev, result)
        private fun statupErrorListener(result: (StartupResponse?) -> Unit) = RestClientStartupErrorListener(result)
        private val containerGCMRequestDefault: (Try<JSONObject>) -> Unit = RestClientContainerGcmIgnore
        private fun gcmSuccessListener(result: (Try<JSONObject>) -> Unit) = RestClientContainerGcmSuccessListener(result)
        private fun gcmErrorListener(result: (Try<JSONObject>) -> Unit) = RestClientContainerGcmErrorListener(result)

        /**
         * Each holder is filled on the first read of its matching getter below and reused
         * afterwards.
         */
        private var default_connection: RestClient? = null
        private var background_connection: RestClient? = null
        private var reliable_connection: RestClient? = null
        /**
         * Request paths are appended directly, so with a relative path such as
         * "v3/view/authenticate" the base must end in a slash. Every assignment also tags the
         * Sentry context with the URL and with whether this is a test app.
         */
        var baseUrl: String? = null
            set(value) {
                field = value
                Sentry.getContext().addTag("url", value)
                Sentry.getContext().addTag("is_test", AppController.is_test_app().toTrueOrFalseString())
            }
        /**
         * Sent as "usertype" in every request's default arguments.
         */
        var userType: String = "client"
        /**
         * Sent as "uuid"; it stays empty until assigned.
         */
        var uniqueID: String = ""

        /**
         * Normal priority, 20000 ms timeout and 2 retries, with requests enqueued under the
         * caller's tag.
         */
        val defaultConnection: RestClient
            get() {
                if (default_connection == null) {
                    default_connection = RestClient()
                    default_connection!!.connectionTimeout = 20000
                    default_connection!!.name = "default"
                    default_connection!!.connectionRetries = 2
                    default_connection!!.priority = Request.Priority.NORMAL
                }
                return default_connection!!
            }
        /**
         * Low priority, a single retry and isCacheRequest set, so all its requests go through
         * enqueueCacheRequest.
         */
        val backgroundConnection: RestClient
            get() {
                if (background_connection == null) {
                    background_connection = RestClient()
                    background_connection!!.connectionTimeout = 20000
                    background_connection!!.connectionRetries = 1
                    background_connection!!.name = "background"
                    background_connection!!.isCacheRequest = true
                    background_connection!!.priority = Request.Priority.LOW

                }
                return background_connection!!
            }
        /**
         * Longer timeout and 5 retries; with the backoff of 1.0 the six attempts time out after
         * 30000, 60000, 120000 ms and so on.
         */
        val reliableConnection: RestClient
            get() {
                if (reliable_connection == null) {
                    reliable_connection = RestClient()
                    reliable_connection!!.connectionTimeout = 30000
                    reliable_connection!!.connectionRetries = 5
                    reliable_connection!!.name = "reliable"
                    reliable_connection!!.priority = Request.Priority.NORMAL
                }
                return reliable_connection!!
            }
        var debugInfo = false
        var containerUrl: String? = null


        /**
         * Posted as a sticky EventBus event, so later subscribers receive the most recent value.
         */
        data class StartupResponse(val autoLoginAsGuest: Boolean,
                              val registrationAvailable: Boolean,
                              val qrFastLoginText: String,
                              val qrLoginText: String,
                              val autoOpenQr: Boolean,
                              val showQr: Boolean,
                              val topbarColor: AppColor? = null)


        /**
         * Without an explicit baseUrl the shared one is used; this path starts with a slash,
         * unlike the relative paths in performRequest.
         */
        fun statupRequest(baseUrl: String? = null, result:((StartupResponse?) -> Unit) = statupRequestDefault) {

            var statupUrl: String = ""
            baseUrl?.let {
                statupUrl = baseUrl + "/v3/view/startup/"
            } ?: run {
                statupUrl = RestClient.baseUrl + "/v3/view/startup/"
            }

            //Check if we have a sticky value in cache
            var cachedResponse = EventBus.getDefault().
                    getStickyEvent(StartupResponse::class.java)

            //if not had a cached we set one up once
            if (cachedResponse == null) {
                // Posts defaults only when no sticky value exists. cachedResponse was read before
                // this post, so on the first call the success listener receives null as the
                // previous value.
                EventBus.getDefault().postSticky(StartupResponse(autoLoginAsGuest =  false,
                        registrationAvailable = true, qrFastLoginText =  "Qr Login",
                        qrLoginText = "Scan the QR you have received by e-mail or on your badge to login",
                        autoOpenQr = false, showQr =  false))
            }

            /**
             * Only the default arguments are sent, all in the query string.
             */
            statupUrl = statupUrl +  "?" + queryStringFromHashmap(RestClient.defaultArguments())
            AlmaLog.d("Request startup url " + statupUrl)

            var jsObjRequest = JsonObjectRequest(Request.Method.GET, statupUrl,
                    "",
                    statupSuccessListener(cachedResponse, result),
                    statupErrorListener(result))

            val appController = AppController.instance
            /**
             * Tagged "fast". When AppController is null, nothing is sent and result is never
             * called.
             */
            appController?.enqueueRequest(jsObjRequest,"fast")
        }


        @Throws(UnsupportedEncodingException::class)
        fun containerGCMRequest(baseUrl: String? = null, arguments: FormData, result:((Try<JSONObject>) -> Unit) = containerGCMRequestDefault) {

            // "GCM_STORE/" is appended with no separator, so the base must already end in a slash.
            val statupUrl = (baseUrl ?: RestClient.baseUrl) + "GCM_STORE/"

            //Check if we have a sticky value in cache
            val cachedResponse = EventBus.getDefault().
                    getStickyEvent(StartupResponse::class.java)

            //if not had a cached we set one up once
            if (cachedResponse == null) {
                // The same default StartupResponse is posted here, so either request may be the
                // first to set it.
                EventBus.getDefault().postSticky(StartupResponse(autoLoginAsGuest =  false,
                        registrationAvailable = true, qrFastLoginText =  "Qr Login",
                        qrLoginText = "Scan the QR you have received by e-mail or on your badge to login",
                        autoOpenQr = false, showQr =  false))
            }


            // Only the caller's arguments are encoded; defaultArguments are not added to this
            // request.
            val url = statupUrl + "?" + queryStringFromHashmap(arguments)
            AlmaLog.d("FCM send token " + url)

            val jsObjRequest = JsonObjectRequest(Request.Method.GET, url,
                    "",
                    gcmSuccessListener(result),
                    gcmErrorListener(result))

            val appController = AppController.instance
            appController?.enqueueRequest(jsObjRequest,"fast")
        }

        /**
         * Builds a new map on each call, so callers may modify the result. Session parameters are
         * added last.
         */
        fun defaultArguments(): FormData {
            val arguments = FormData()
            val versionName = "9.8.58"
            // Keeps the first three dot-separated parts, so "a.b.c.d" becomes "a.b.c"; a name with
            // fewer than three parts makes subList throw.
            val cutVersionName = versionName.split(".").subList(0, 3).joinToString(".")
            arguments["version"] = "android-" + cutVersionName
            arguments["os-version"] = Build.VERSION.RELEASE
            // Locale.toString gives language and country joined by an underscore, for example
            // "nl_NL".
            arguments["lang"] = Locale.getDefault().toString()
            arguments["usertype"] = this.userType
            arguments["uuid"] = uniqueID
            arguments["h"] = if (AppController.is24HourFormat) "24" else "12"
            arguments["timezone"] = TimeZone.getDefault().id
            arguments.putAll(SessionManager.instance.getFormDataParams())
            return arguments
        }

        /**
         * Only values are URL-encoded; names are written as they are. For example, {q = "a b&c"}
         * gives "q=a+b%26c", because URLEncoder turns spaces into "+". An empty map gives an empty
         * string, and pairs keep the order of params.toList().
         */
        @Throws(UnsupportedEncodingException::class)
        fun queryStringFromHashmap(params: FormData): String {
            val result = StringBuilder()

            params.toList().forEach {
                val encoded = URLEncoder.encode(it.value, Charset.forName("UTF-8").name())
                if (result.isNotEmpty()) {
                    result.append("&")
                }
                result.append(it.name).append("=").append(encoded)
            }
            return result.toString()
        }

    }

}
