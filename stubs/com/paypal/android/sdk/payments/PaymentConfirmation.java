// Stand-in for the PayPal SDK's PaymentConfirmation (com.paypal.android.sdk.payments): what the
// stand-in PaymentActivity hands back for a payment it took. Its JSON (environment, payment id,
// state, and the payment) is what a merchant's server checks.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final String environment;
    private final ProofOfPayment proofOfPayment;
    private final PayPalPayment payment;

    PaymentConfirmation(String environment, ProofOfPayment proofOfPayment, PayPalPayment payment) {
        this.environment = environment;
        this.proofOfPayment = proofOfPayment;
        this.payment = payment;
    }

    public ProofOfPayment getProofOfPayment() {
        return proofOfPayment;
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    /**
     * This JSON carries only the environment, id, state and the payment itself. The SDK's
     * confirmation JSON also has response_type, the creation time and the intent, and leaves the
     * payment out.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("client", new JSONObject().put("environment", environment));
            json.put("response", new JSONObject()
                    .put("id", proofOfPayment.getPaymentId())
                    .put("state", proofOfPayment.getState()));
            json.put("payment", payment.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(environment);
        out.writeString(proofOfPayment.getPaymentId());
        out.writeString(proofOfPayment.getState());
        out.writeParcelable(payment, flags);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(),
                    new ProofOfPayment(in.readString(), in.readString()),
                    in.<PayPalPayment>readParcelable(PayPalPayment.class.getClassLoader()));
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
