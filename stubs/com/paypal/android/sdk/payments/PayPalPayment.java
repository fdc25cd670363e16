// Stand-in for the PayPal SDK's PayPalPayment (com.paypal.android.sdk.payments): what is to be
// paid (amount, currency, description, intent, optional split and merchant's custom text). It is
// processable when the amount is positive, the currency has three letters and a split, if given,
// adds up to the amount.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {
    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currencyCode;
    private final String shortDescription;
    private final String paymentIntent;
    private PayPalPaymentDetails details;
    private String custom;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
        this.details = details;
        return this;
    }

    public PayPalPayment custom(String custom) {
        this.custom = custom;
        return this;
    }

    /**
     * Neither the short description nor the intent is checked here, while the PayPal SDK's
     * isProcessable also rejects an empty description or an unknown intent. A payment this stub
     * passes may therefore be refused by the SDK.
     */
    public boolean isProcessable() {
        return amount != null && amount.signum() > 0
                && currencyCode != null && currencyCode.matches("[A-Z]{3}")
                && (details == null || details.sum().compareTo(amount) == 0);
    }

    /**
     * The split set by paymentDetails is left out of this JSON, while the SDK's payment JSON
     * carries it under details.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("amount", amount.toPlainString());
            json.put("currency_code", currencyCode);
            json.put("short_description", shortDescription);
            json.put("intent", paymentIntent);
            if (custom != null) {
                json.put("custom", custom);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static String text(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    private static BigDecimal number(String text) {
        return text == null ? null : new BigDecimal(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text(amount));
        out.writeString(currencyCode);
        out.writeString(shortDescription);
        out.writeString(paymentIntent);
        out.writeString(custom);
        out.writeInt(details != null ? 1 : 0);
        if (details != null) {
            out.writeString(text(details.shipping));
            out.writeString(text(details.subtotal));
            out.writeString(text(details.tax));
        }
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            PayPalPayment payment = new PayPalPayment(number(in.readString()), in.readString(),
                    in.readString(), in.readString());
            payment.custom = in.readString();
            if (in.readInt() != 0) {
                payment.details = new PayPalPaymentDetails(number(in.readString()),
                        number(in.readString()), number(in.readString()));
            }
            return payment;
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
