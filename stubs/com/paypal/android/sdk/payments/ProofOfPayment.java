// Stand-in for the PayPal SDK's ProofOfPayment (com.paypal.android.sdk.payments): the id and
// state ("approved") of a payment PayPal took.
package com.paypal.android.sdk.payments;

/**
 * Carries only the id and state, unlike the SDK's ProofOfPayment, which also gives the create
 * time, intent, transaction id and a JSON form.
 */
public class ProofOfPayment {
    private final String paymentId;
    private final String state;

    ProofOfPayment(String paymentId, String state) {
        this.paymentId = paymentId;
        this.state = state;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getState() {
        return state;
    }
}
