// Stands in for Adyen checkout 1.x's Payment (com.adyen.core.models.Payment): the outcome of a payment and the payload the
// merchant server verifies.
package com.adyen.core.models

class Payment(val paymentStatus: PaymentStatus?, val payload: String) {
    enum class PaymentStatus { RECEIVED, AUTHORISED, ERROR, REFUSED, CANCELLED }

    override fun toString(): String = "Payment(paymentStatus=$paymentStatus)"
}
