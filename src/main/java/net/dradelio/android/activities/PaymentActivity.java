/*
 * createIntent packs the amounts as text, and onCreate builds the PayPal payment from them and
 * opens the PayPal screen. onActivityResult checks the confirmation and sends it through
 * getApi().requestPurchase, and the Retrofit callback decides the outcome and finishes. Only a
 * purchase the server accepts sets RESULT_OK; every other path finishes with the default result.
 * Throughout, the screen shows only a spinner.
 */
package net.dradelio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.dradelio.android.R;
import net.dradelio.android.util.AnalyticsLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays for one package duration: PayPal takes the payment, then its confirmation goes to the
 * payments server as the purchase signature. The purchase counts only when PayPal approved it and
 * the server answers with code 1.
 */
public class PaymentActivity extends BaseActivity {

    private static final String TAG = "PaymentActivity";
    /**
     * Request code checked in onActivityResult to tell the PayPal result apart from others.
     */
    private static final int REQUEST_PAYPAL = 1;

    /**
     * Every amount travels as text that amount() later parses, so each one must be a decimal
     * string that BigDecimal accepts.
     */
    public static Intent createIntent(Context context, String durationId, String description, String price,
                                      String tax, String total, String currency) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("duration_id", durationId);
        intent.putExtra("description", description);
        intent.putExtra("price", price);
        intent.putExtra("tax", tax);
        intent.putExtra("total", total);
        intent.putExtra("currency", currency);
        return intent;
    }

    // Amounts come as Double.toString text (e.g. "2.0999999999999996"); PayPal takes cents.
    private static BigDecimal amount(String value) {
        // For example, 2.0999999999999996 becomes 2.10 under HALF_UP; a missing extra is null,
        // which the BigDecimal constructor rejects.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // After a restart the PayPal screen is already open and answers to this one.
        if (savedInstanceState != null)
            return;

        Intent extras = getIntent();
        // Total, price and tax are each rounded on their own. Shipping is passed as null, and
        // custom carries the duration id along with the payment.
        PayPalPayment payment = new PayPalPayment(amount(extras.getStringExtra("total")),
                extras.getStringExtra("currency"), extras.getStringExtra("description"),
                PayPalPayment.PAYMENT_INTENT_SALE)
                .paymentDetails(new PayPalPaymentDetails(null, amount(extras.getStringExtra("price")),
                        amount(extras.getStringExtra("tax"))))
                .custom(extras.getStringExtra("duration_id"));

        Intent intent = new Intent(this, com.paypal.android.sdk.payments.PaymentActivity.class);
        // The PayPal configuration comes from the application object and goes with every request
        // to the PayPal screen.
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getApp().getPayPalConfiguration());
        intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, REQUEST_PAYPAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PAYPAL)
            return;
        // A cancel, a result other than OK, or missing data all give a null confirmation.
        final PaymentConfirmation confirmation = resultCode == RESULT_OK && data != null
                ? data.<PaymentConfirmation>getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION)
                : null;
        // Only PayPal's "approved" state goes on to the server; any other state is handled like a
        // cancel.
        if (confirmation == null || !"approved".equals(confirmation.getProofOfPayment().getState())) {
            Toast.makeText(this, R.string.payment_cancelled, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The confirmation's JSON text is the purchase signature. The activity finishes only
        // inside this callback, so it stays open until the server answers or the call fails.
        getApi().requestPurchase(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Both an HTTP success and code 1 are needed; a successful response with any other
                // code counts as refused.
                if (response.isSuccessful() && accepted(response.body())) {
                    // Analytics records the original total string, not the rounded amount sent to
                    // PayPal.
                    AnalyticsLogger.logPurchase(FirebaseAnalytics.getInstance(PaymentActivity.this),
                            confirmation.getProofOfPayment().getPaymentId(),
                            getIntent().getStringExtra("total"), getIntent().getStringExtra("currency"));
                    Toast.makeText(PaymentActivity.this, R.string.payment_done, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(PaymentActivity.this, R.string.payment_refused, Toast.LENGTH_LONG).show();
                }
                finish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "requestPurchase: ", t);
                Toast.makeText(PaymentActivity.this, R.string.payment_refused, Toast.LENGTH_LONG).show();
                finish();
            }
        }, confirmation.toJSONObject().toString());
    }

    /**
     * The payments server answers {"code": 1, ...} when it took the purchase.
     */
    private static boolean accepted(String body) {
        try {
            // optInt gives 0 when code is absent or not numeric, so such bodies are refused, and
            // text that is not a JSON object throws and is refused too.
            return body != null && new JSONObject(body).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
