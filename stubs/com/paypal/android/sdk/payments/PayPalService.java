// Stand-in for the PayPal SDK's PayPalService (com.paypal.android.sdk.payments): only the extra
// under which the configuration goes to the stand-in PaymentActivity. There is no PayPal server
// to keep a connection to, so nothing needs to be started.
package com.paypal.android.sdk.payments;

public final class PayPalService {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    private PayPalService() {
    }
}
