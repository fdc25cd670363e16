// Stand-in for the PayPal SDK's PayPalConfiguration (com.paypal.android.sdk.payments), under the
// names the app calls it: a(String) environment, b(String) clientId, c(String) merchantName,
// a(Uri) merchantPrivacyPolicyUri, b(Uri) merchantUserAgreementUri, a(boolean) acceptCreditCards.
// It only holds the settings, and travels as a Parcelable to the stand-in PaymentActivity.
package com.paypal.android.sdk.payments;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {
    String environment;
    private String clientId;
    private String merchantName;
    private Uri merchantPrivacyPolicyUri;
    private Uri merchantUserAgreementUri;
    private boolean acceptCreditCards = true;

    public PayPalConfiguration() {
    }

    private PayPalConfiguration(Parcel in) {
        environment = in.readString();
        clientId = in.readString();
        merchantName = in.readString();
        merchantPrivacyPolicyUri = in.readParcelable(Uri.class.getClassLoader());
        merchantUserAgreementUri = in.readParcelable(Uri.class.getClassLoader());
        acceptCreditCards = in.readInt() != 0;
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            return new PayPalConfiguration(in);
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(environment);
        out.writeString(clientId);
        out.writeString(merchantName);
        out.writeParcelable(merchantPrivacyPolicyUri, flags);
        out.writeParcelable(merchantUserAgreementUri, flags);
        out.writeInt(acceptCreditCards ? 1 : 0);
    }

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
