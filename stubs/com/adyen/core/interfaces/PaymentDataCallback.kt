// Stands in for Adyen checkout 1.x's PaymentDataCallback (com.adyen.core.interfaces.PaymentDataCallback): takes the payment
// session the merchant server set up.
package com.adyen.core.interfaces

interface PaymentDataCallback {
    fun completionWithPaymentData(paymentRequestResponse: ByteArray)
}
