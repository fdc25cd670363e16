// Stand-in for the PayPal SDK's PayPalConfiguration (com.paypal.android.sdk.payments), under the
// names the app calls it: a(String) environment, b(String) clientId, c(String) merchantName,
// a(Uri) merchantPrivacyPolicyUri, b(Uri) merchantUserAgreementUri, a(boolean) acceptCreditCards.
// It only holds the settings: no payment is made through it.
package com.paypal.android.sdk.payments;

import android.net.Uri;

public class PayPalConfiguration {
    private String environment;
    private String clientId;
    private String merchantName;
    private Uri merchantPrivacyPolicyUri;
    private Uri merchantUserAgreementUri;
    private boolean acceptCreditCards = true;

    /** environment */
    public PayPalConfiguration a(String environment) {
        this.environment = environment;
        return this;
    }

    /** clientId */
    public PayPalConfiguration b(String clientId) {
        this.clientId = clientId;
        return this;
    }

    /** merchantName */
    public PayPalConfiguration c(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    /** merchantPrivacyPolicyUri */
    public PayPalConfiguration a(Uri uri) {
        merchantPrivacyPolicyUri = uri;
        return this;
    }

    /** merchantUserAgreementUri */
    public PayPalConfiguration b(Uri uri) {
        merchantUserAgreementUri = uri;
        return this;
    }

    /** acceptCreditCards */
    public PayPalConfiguration a(boolean accept) {
        acceptCreditCards = accept;
        return this;
    }
}
