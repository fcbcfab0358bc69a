/*
 * Runs an Adyen SDK checkout for one Link. run starts a PaymentRequest with this object as its
 * listener and queues the link's result links with Async. The SDK then calls
 * onPaymentDataRequested, which trades its token for payment data through the setup link. Later it
 * calls onPaymentResult, which picks a result link from the payment status, opens it and, 500 ms
 * later, posts the payload to the verify link. The verify answer either broadcasts page actions or
 * sends the user to the unknown or timeout link, and the shared ProgressDialog is hidden as each
 * branch ends.
 */
package nl.brileto.designtest.actions

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.widget.Toast

import com.adyen.core.PaymentRequest
import com.adyen.core.interfaces.PaymentDataCallback
import com.adyen.core.interfaces.PaymentRequestListener
import com.adyen.core.models.Payment
import com.adyen.core.models.PaymentRequestResult

import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.structure.CallBackResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async

import org.json.JSONObject

/**
 * Keeps the link, activity and page fragment from one action dispatch; all of them are fixed at
 * construction.
 */
class AdyenPaymentLink(val dep: ActionHandler.DepInjection) : PaymentRequestListener {

    val link: Link
    val activity: Activity
    val pageFragment: PageFragment
    /**
     * Created once here and shown or hidden across the SDK and REST callbacks; it is never given a
     * message.
     */
    val progress: ProgressDialog

    init {
        link = dep.link
        activity = dep.activity
        pageFragment = dep.page_fragment
        progress = ProgressDialog(activity)

    }

    /**
     * Logs the text wrapped in an Exception and shows the same text as a short Toast.
     */
    fun err(error: String) {
        AlmaLog.e(Exception(error))
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
    }

    fun run() {
        // The request is started before the links are queued; only non-null result links are
        // queued, and the error and verify links are not among them.
        PaymentRequest(activity, this).start()
        listOf(
                link.adyen_received_link,
                link.adyen_authorised_link,
                link.adyen_refused_link,
                link.adyen_cancelled_link,
                link.adyen_unknown_link,
                link.adyen_timeout_link
        ).filterNotNull()
                .forEach { el -> Async.addToQueue(el, activity) }
    }

    override fun onPaymentDataRequested(paymentRequest : PaymentRequest, sdkToken : String, callback : PaymentDataCallback) {
        AlmaLog.d("onPaymentDataRequested -> $paymentRequest, $sdkToken ")
        // The SDK token and fixed return URL and channel values are sent as form fields to the
        // setup link.
        val data = FormData()
        data.put("adyen_token", sdkToken)
        data.put("returnUrl", "app://checkout")
        data.put("channel", "android")

        if (link.adyen_setup_link != null)
            RestClient.reliableConnection.post(link.adyen_setup_link, data, object : RestClient.ResponseCallback {
                override fun success(response : JSONObject) {
                    // Only the "result" object of the response goes back to the SDK, as the bytes
                    // of its JSON text; a response without it throws from getJSONObject.
                    val data = response.getJSONObject("result")
                    callback.completionWithPaymentData(data.toString().toByteArray())
                    AlmaLog.d(response.toString())
                }

                // Cancelling tells the SDK no payment data will arrive, both here and when no
                // setup link exists.
                override fun fail(error : Exception) {
                    err("Failure in setting up the connection " + error.message)
                    paymentRequest.cancel()
                }
            })
        else {
            err("No setupLink for the AdyenPaymentLink")
            paymentRequest.cancel()
        }

    }

    override fun onPaymentResult(paymentRequest : PaymentRequest, paymentResult : PaymentRequestResult) {
        AlmaLog.d("onPaymentResult -> $paymentRequest, $paymentResult")
        // The Handler is bound to the calling thread's looper, so the show and hide calls run
        // there in posting order.
        val handler = Handler()
        handler.post { progress.show() }
        val payment = paymentResult.payment
        val error = paymentResult.error
        when {
            // An error takes precedence over any payment in the same result.
            error != null -> {
                AlmaLog.e(error)
                err(error.message ?: "No error message")
                handler.post { progress.hide() }
            }
            payment != null -> {
                val payload = payment.payload
                val link: Link?
                when (payment.paymentStatus ?: throw Exception("Nullable status in result")) {
                    Payment.PaymentStatus.RECEIVED -> link = this.link.adyen_received_link
                    Payment.PaymentStatus.AUTHORISED -> link = this.link.adyen_authorised_link
                    Payment.PaymentStatus.ERROR -> link = this.link.adyen_error_link
                    Payment.PaymentStatus.REFUSED -> link = this.link.adyen_refused_link
                    Payment.PaymentStatus.CANCELLED -> link = this.link.adyen_cancelled_link
                }
                // A status without a configured link falls back to the unknown link, e.g.
                // AUTHORISED with adyen_authorised_link null opens adyen_unknown_link.
                val resultLink = link ?: this.link.adyen_unknown_link
                when {
                    resultLink != null -> {
                        handleResultLink(resultLink, payload)
                        handler.post { progress.hide() }
                    }
                    else -> {
                        err("Result Link is null")
                        handler.post { progress.hide() }
                    }
                }
            }
            else -> {
                err("PaymentResult is Null")
                handler.post { progress.hide() }
            }
        }
    }

    private fun handleResultLink(resultLink: Link, payload: String) {
        // Navigation happens first; verification is delayed 500 ms on the calling thread's looper.
        pageFragment.widgetRequestsNavigationToLinkWithoutWidget(resultLink, true)
        Handler().postDelayed({ verifyRequest(payload) }, 500)
    }

    private fun verifyRequest(payload: String) {
        link.adyen_verify_link?.let {
            val data = FormData()
            data.put("payload", payload)
            RestClient.reliableConnection.post(it, data, object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    // The active fragment is looked up when the response arrives, because the
                    // navigation in handleResultLink may have replaced pageFragment; if activity
                    // is not a MainActivity, pf is null and nothing is navigated or broadcast.
                    val pf = (activity as? MainActivity)?.bigFragmentManager?.getCurrentActive()
                    val result = CallBackResult(response)
                    // Any message other than exactly "OK" counts as a failed verification.
                    if (result.message != "OK") {
                        val unknownLink = link.adyen_unknown_link
                        if (unknownLink != null) {
                            pf?.widgetRequestsNavigationToLinkWithoutWidget(unknownLink, true)
                            err("Result Msg != OK")
                        } else {
                            err("Verify Msg != OK, no unknown link")
                        }
                    } else {
                        AlmaLog.d("Getting action links")
                        // Each returned action is broadcast in order before handleQueue runs.
                        for (action in result.actions) {
                            pf?.broadcastPageAction(action)
                        }
                        pf?.handleQueue()
                    }
                    progress.hide()
                }

                override fun fail(error: Exception) {
                    // Any failure of the verify call is handled as a timeout.
                    val tLink = link.adyen_timeout_link
                    if (tLink != null) {
                        (activity as? MainActivity)?.bigFragmentManager?.getCurrentActive()
                                ?.widgetRequestsNavigationToLinkWithoutWidget(tLink, true)
                    } else {
                        err("No Timeout link ${error.message}")
                    }
                    progress.hide()
                }
            })
        } ?: run {
            // Reached only when adyen_verify_link is null.
            err("No Verify Link")
            progress.hide()
        }

    }
}
