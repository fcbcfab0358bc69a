/*
 * Routes log text and throwables to Logcat (test builds only), Sentry and Crashlytics, and turns
 * request failures into text a user can read. The d and i methods send string text through
 * filterSensitiveData before it is recorded. e sends full non-fatal reports, while d records only
 * breadcrumbs. client_error passes through d and then adds Crashlytics log lines. Test builds also
 * show a short toast for d and e.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import io.sentry.Sentry
import io.sentry.event.BreadcrumbBuilder
import java.net.UnknownHostException
import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import org.json.JSONObject

object AlmaLog {
    private var TAG = "Brileto"

    fun d(error: String) {
        try {
            if (AppController.is_test_app) {
                Log.d(TAG, error)
            }
            // Only the filtered text reaches Sentry and Crashlytics; the raw text goes only to
            // Logcat, and only in test builds.
            Sentry.getContext().recordBreadcrumb(
                    BreadcrumbBuilder().setMessage(filterSensitiveData(error)).build()
            )
            Crashlytics.log(filterSensitiveData(error))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun d(input: Throwable?) {
        // The placeholder exception is for the Logcat output and the toast. The breadcrumb reads
        // input, not error, so a null input records an empty breadcrumb message.
        val error: Throwable = input ?: Exception("Null exception alert")
        try {
            if (AppController.is_test_app) {
                if (error is ServerError) {
                    // The response body is decoded with the platform default charset; "{no data}"
                    // is printed when there is no response or no body.
                    Log.d(TAG, "THE DATA FROM FAILED REQUEST: \n${String(error.networkResponse?.data ?: "{no data}".toByteArray())}")
                }
                Log.d(TAG, Log.getStackTraceString(error))
                Log.d(TAG, error.message ?: "No error message found")
            }

            Sentry.getContext().recordBreadcrumb(
                    BreadcrumbBuilder().setMessage(
                            filterSensitiveData(input?.message ?: "")
                    ).build()
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            println("Error in error handler !!")
        }

        // This sits outside the reporting try, so a failure in Sentry does not stop the toast. A
        // null AppController instance throws at the !!, and the catch below handles it.
        if (AppController.is_test_app) {
            try {
                Toast.makeText(AppController.getInstance()!!.applicationContext, "Err: $error", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun client_error(input: Exception?) {
        val error: Exception = input ?: Exception("Null exception alert")
        try {
            // Going through d means test builds also get Logcat output and a toast before the
            // Crashlytics lines are written.
            AlmaLog.d(error)
            Crashlytics.log(Log.getStackTraceString(error)) // Report client errors as logs
            Crashlytics.log(error.message)

            Sentry.getContext().recordBreadcrumb(
                    BreadcrumbBuilder().setMessage(error.message).build()
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            println("Error in error handler !!")
        }
    }

    fun e(input: Throwable?) {
        val error: Throwable = input ?: (Exception("No Error Found, So This Error Is Posted Instead!"))
        try {
            if (AppController.is_test_app) {
                if (error is ServerError) {
                    Log.e(TAG, "THE DATA FROM FAILED REQUEST: \n${String(error.networkResponse?.data ?: "{no data}".toByteArray())}")
                }
                Log.e(TAG, Log.getStackTraceString(error))
                Log.e(TAG, error.message ?: "No error message found")
            }
            // Unlike d, which leaves only breadcrumbs, this sends the whole throwable as a report
            // to both services.
            Crashlytics.logException(error)
            Sentry.capture(error)
        } catch (e: Throwable) {
            e.printStackTrace()
            println("Error in error handler !!")
        }
        if (AppController.is_test_app) {
            try {
                // There is no toast when the message is null or is about a connection problem. For
                // example, an UnknownHostException saying "Unable to resolve host ..." stays
                // silent.
                if (error.message != null && !error.message!!.contains("Unable to resolve host") && !error.message!!.contains("You have no connection")
                ) {
                    Toast.makeText(AppController.getInstance()!!.applicationContext, "Err: $error", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun i(error: String) {
        if (AppController.is_test_app) {
            Log.i(TAG, error)
        }
        try {
            Crashlytics.log(filterSensitiveData(error))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun event(event: CustomEvent) {
        try {
            Answers.getInstance().logCustom(event)
        } catch (e: Exception) {
            // A failure in Answers is reported through e, so it becomes a full error report rather
            // than stopping the caller.
            AlmaLog.e(e)
        }
    }

    fun filterSensitiveData(s: String): String {
        // Only a password that follows an & is hidden, and its value runs up to the next &. For
        // example, "a=1&password=xyz&b=2" becomes "a=1&password=__HIDDEN__&b=2".
        var m = s.replace("&password=[^&]*".toRegex(), "&password=__HIDDEN__")
        if (m.length > 4000) {
            // A 4500-char string keeps its first 4000 chars and gets "... (+500 chars)" appended.
            m = m.substring(0, 4000) + "... (+" + (m.length - 4000) + " chars)"
        }
        return m
    }

    fun printFriendlyError(throwable: Throwable): String? {
        // Converts a Throwable to a message that is presentable to user.
        //
        // This method reads the MESSAGE field of the associated API RESPONSE.
        try {
            // Only a ServerError whose body is JSON with a "message" key yields text. A body that
            // is not JSON throws inside the try, and the method returns null.
            if (throwable is ServerError) {
                if (throwable.networkResponse != null) {
                    val str = String(throwable.networkResponse.data)
                    val obj = JSONObject(str)
                    if (obj.has("message")) {
                        return obj.getString("message")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun isNetworkError(throwable: Throwable): Boolean {
        // These are the same types that humanError maps to the no-connection or timeout strings.
        return throwable is NoConnectionError || throwable is NetworkError || throwable is TimeoutError || throwable is UnknownHostException
    }

    fun humanError(context: Context, throwable: Throwable): String {
        // Volley's NoConnectionError extends NetworkError, so both reach the same string. Other
        // types fall back to their own message, and then to the unknown-error string.
        return when (throwable) {
            is NoConnectionError -> context.getString(R.string.app_error_no_connection)
            is NetworkError -> context.getString(R.string.app_error_no_connection)
            is TimeoutError -> context.getString(R.string.app_error_timeout)
            is UnknownHostException -> context.getString(R.string.app_error_no_connection)
            is ServerError -> context.getString(R.string.app_error_server)
            is AuthFailureError -> context.getString(R.string.app_error_authenticate)
            is ParseError -> context.getString(R.string.app_error_server)
            else -> throwable.message ?: context.getString(R.string.app_error_unknown)
        }
    }
}
