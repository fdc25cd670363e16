// Stand-in for the PayPal SDK's PaymentActivity (com.paypal.android.sdk.payments), which takes a
// payment from the buyer. It is billing, so it takes none: every payment comes back cancelled
// (RESULT_CANCELED), unless a test has called approveNextPayment(), which lets the next
// processable payment through with an approved PaymentConfirmation (RESULT_OK). A payment that is
// missing, not processable or without a configuration gives RESULT_EXTRAS_INVALID.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    private static boolean approveNext;

    /** Test control: the next processable payment is approved instead of cancelled. */
    public static synchronized void approveNextPayment() {
        approveNext = true;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }

    /**
     * No screen is shown: the result is set and the activity finishes within onCreate, whereas the
     * SDK's activity stays open until the buyer pays or cancels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalConfiguration configuration = getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (configuration == null || payment == null || !payment.isProcessable()) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (takeApproval()) {
            ProofOfPayment proof = new ProofOfPayment("PAY-" + UUID.randomUUID(), "approved");
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION,
                    new PaymentConfirmation(configuration.environment, proof, payment)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
