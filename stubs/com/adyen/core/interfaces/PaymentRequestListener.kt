// Stands in for Adyen checkout 1.x's PaymentRequestListener (com.adyen.core.interfaces.PaymentRequestListener).
package com.adyen.core.interfaces

import com.adyen.core.PaymentRequest
import com.adyen.core.models.PaymentRequestResult

interface PaymentRequestListener {
    fun onPaymentDataRequested(paymentRequest: PaymentRequest, sdkToken: String, callback: PaymentDataCallback)
    fun onPaymentResult(paymentRequest: PaymentRequest, paymentResult: PaymentRequestResult)
}
