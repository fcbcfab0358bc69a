// Stands in for Adyen checkout 1.x's PaymentRequestResult (com.adyen.core.models.PaymentRequestResult): a payment or an error.
package com.adyen.core.models

class PaymentRequestResult(val payment: Payment?, val error: Throwable?) {
    override fun toString(): String = "PaymentRequestResult(payment=$payment, error=$error)"
}
