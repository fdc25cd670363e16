// Stand-in for the PayPal SDK's PayPalPaymentDetails (com.paypal.android.sdk.payments): how a
// payment's amount splits into shipping, subtotal and tax (null counts as zero).
package com.paypal.android.sdk.payments;

import java.math.BigDecimal;

public class PayPalPaymentDetails {
    final BigDecimal shipping;
    final BigDecimal subtotal;
    final BigDecimal tax;

    public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
        this.shipping = shipping;
        this.subtotal = subtotal;
        this.tax = tax;
    }

    BigDecimal sum() {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal part : new BigDecimal[]{shipping, subtotal, tax}) {
            if (part != null) {
                sum = sum.add(part);
            }
        }
        return sum;
    }
}
