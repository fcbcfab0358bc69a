// Stands in for Adyen checkout 1.x's PaymentRequest (com.adyen.core.PaymentRequest), not served. There is no payment provider
// here: start() asks the listener for the payment session (onPaymentDataRequested with a device token), and once the session
// is given the payment is answered REFUSED (never paid). Only a test may set another outcome, through `testPaymentStatus`.
package com.adyen.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.adyen.core.interfaces.PaymentDataCallback
import com.adyen.core.interfaces.PaymentRequestListener
import com.adyen.core.models.Payment
import com.adyen.core.models.PaymentRequestResult
import java.util.UUID

class PaymentRequest(private val context: Context, private val listener: PaymentRequestListener) {

    private val handler = Handler(Looper.getMainLooper())
    private var finished = false

    fun start() {
        val sdkToken = Base64.encodeToString(
            "{\"deviceIdentifier\":\"${UUID.randomUUID()}\",\"platform\":\"android\",\"package\":\"${context.packageName}\"}".toByteArray(),
            Base64.NO_WRAP
        )
        handler.post {
            listener.onPaymentDataRequested(this, sdkToken, object : PaymentDataCallback {
                override fun completionWithPaymentData(paymentRequestResponse: ByteArray) {
                    val status = testPaymentStatus ?: Payment.PaymentStatus.REFUSED
                    val payload = Base64.encodeToString("{\"status\":\"$status\",\"session\":${paymentRequestResponse.size}}".toByteArray(), Base64.NO_WRAP)
                    finish(PaymentRequestResult(Payment(status, payload), null))
                }
            })
        }
    }

    fun cancel() {
        finish(PaymentRequestResult(null, Exception("Payment cancelled")))
    }

    private fun finish(result: PaymentRequestResult) {
        handler.post {
            if (!finished) {
                finished = true
                listener.onPaymentResult(this, result)
            }
        }
    }

    companion object {
        /** Only tests set this: the status the next payments end with instead of REFUSED. */
        @VisibleForTesting
        @JvmStatic
        var testPaymentStatus: Payment.PaymentStatus? = null
    }
}
