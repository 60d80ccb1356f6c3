/*
 * Runs a Paytm checkout for one order. onCreate picks the merchant id from the session's payment
 * config, or from a resource when there is none, reads the order, customer and amount from the
 * launching intent, and starts PaytmTokenTask. That task asks the application server to start
 * checkout for the order and stores the returned transaction token. On success,
 * startPaytmTransaction hands the order id, merchant id, token and formatted amount to the SDK's
 * TransactionManager. The SDK callback then either forwards to PostPaymentActivity through
 * openSuccessPage or closes the screen, so the token request has to finish before the transaction
 * can start.
 */
package com.galridex.reader.activity;

import utils.Logger;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class PaytmActivity extends AppCompatActivity {
    private ApplicationLevel appLevel;
    private String merchantId;
    private String txnToken;
    /**
     * These empty defaults are replaced in onCreate by intent extras, and getStringExtra gives
     * null for any extra the caller did not set.
     */
    private String promoCodeId = "";
    private String promoCode = "";
    private String email = "";
    private String phone = "";
    private String customerName = "";
    private String currencySymbol = "";
    private String orderId;
    /**
     * Read from the intent with a default of 1 and passed unchanged to PostPaymentActivity.
     */
    private int currencySymbolCode;
    private String itemIds = "";
    /**
     * The payable amount as two-decimal text, for example 149.5 becomes "149.50". The same string
     * goes into the SDK order and into the success message.
     */
    private String amountText;
    Integer requestCode = 02;

    /**
     * This class is used to get the order token against the order id from the application server
     */
    private class PaytmTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // The result is passed as the text "true" or "false" and compared in onPostExecute, so
            // any path that does not reach the success branch leaves "false".
            String status = "false";
            Map<String, String> rparams = new HashMap<>();
            try {
                // The request body carries a single fixed "mobile" entry, and the order id travels
                // in the path instead.
                rparams.put("mobile", "mobile");
                //The server fetches the token from paytm and
                //returns the token to the client app
                ApiResponse response = ApiClient.post("paytm/" + orderId + "/checkout/init", rparams);
                // Only HTTP 200 is parsed. Any other status, a network exception, or JSON without
                // a "body" object or "txnToken" string ends in the catch or skips this block, and
                // status stays "false".
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject resultObject = new JSONObject(response.getBody());
                    JSONObject bodyObject = resultObject.getJSONObject("body");
                    // Written on the background thread and read later on the main thread by
                    // startPaytmTransaction, which runs only after onPostExecute sees success.
                    txnToken = bodyObject.getString("txnToken");
                    status = "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so it can start the SDK or show a toast
            // directly.
            if (result.equals("true")) {
                //Start the Paytm SDK with orderId and original transaction token
                startPaytmTransaction();
            } else {
                Toast.makeText(PaytmActivity.this, appLevel.getLocalizedString(
                        R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG).show();
                // Closing here means the user never reaches the payment UI when no token was
                // obtained.
                finish();
            }
        }
    }

    /**
     * Starts the Paytm transaction with the fetched token and the callback url
     * that reports the final status of the transaction
     */
    public void startPaytmTransaction() {
        // Builds a callback URL from the app domain and orderId, so each order reports its status
        // to its own path. It wraps that URL with the order id, merchant id, token and amount in a
        // PaytmOrder and registers the callbacks that decide where the screen goes next.
        UserSession session = UserSession.getInstance(this);
        //Callback url for the transaction
        String callbackUrl = "https://"
                + appLevel.getDomain()
                + "/readerapi/webhook/paytm/transaction/"
                + orderId
                + "/status/get";
        //Paytm order
        PaytmOrder paytmOrder = new PaytmOrder(orderId, merchantId, txnToken,
                amountText, callbackUrl);
        //start the transaction manager
        TransactionManager transactionManager = new TransactionManager(paytmOrder,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                        // UI errors are only logged, and the screen stays where it is.
                        Logger.debug("someUIErrorOccurred", "Payment Transaction : " + inErrorMessage);
                    }

                    @Override
                    public void onTransactionResponse(Bundle inResponse) {
                        Logger.debug("onTransactionResponse", "Payment Transaction : " + inResponse);
                         // A null response is ignored, and the activity stays open.
                         if (inResponse == null) {
                            return;
                        }
                        try {
                            String status = "";
                            String respCode = "";
                            String respMsg = "";
                            // The result comes in one of two shapes: either a JSON string under
                            // the "response" key, or flat keys in the bundle itself. A missing key
                            // in the JSON form throws JSONException, which the catch below only
                            // prints.
                            if (inResponse != null && inResponse.containsKey("response")) {
                                JSONObject resultObject = new JSONObject(inResponse.getString("response"));
                                respCode = resultObject.getString("RESPCODE");
                                respMsg = resultObject.getString("RESPMSG");
                                status = resultObject.getString("STATUS");
                            } else {
                                respCode = inResponse.getString("RESPCODE");
                                respMsg = inResponse.getString("RESPMSG");
                                status = inResponse.getString("STATUS");
                            }
                            // Success depends only on RESPCODE being "01", compared without case,
                            // and STATUS is not checked on this path.
                            if (respCode.equalsIgnoreCase("01")) {
                                openSuccessPage();
                            } else {
                                // For any other code, the gateway's message is shown only when
                                // STATUS is TXN_FAILURE, and in every non-"01" case the screen
                                // closes without the success page.
                                if (status != null  && status.equalsIgnoreCase("TXN_FAILURE")) {
                                    Toast.makeText(PaytmActivity.this, respMsg, Toast.LENGTH_LONG).show();
                                }
                                exitTransaction();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, so neither the success page nor
                            // exitTransaction runs.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void networkNotAvailable() {
                    }

                    @Override
                    public void onErrorProceed(String inErrorMessage) {
                    }

                    @Override
                    public void clientAuthenticationFailed(String s) {
                    }

                    @Override
                    public void onErrorLoadingWebPage(int inErrorCode, String inErrorMessage,
                                                      String inFailingUrl) {
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        // Backing out inside the SDK closes this screen directly, without the
                        // confirmation dialog from onBackPressed.
                        exitTransaction();
                    }

                    @Override
                    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                        // Shows a fixed, non-localised toast and does not finish the activity.
                        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                    }
                });
        // Turns off app-invoke mode, so the SDK uses its own payment page instead of switching to
        // an installed Paytm app.
        transactionManager.setAppInvokeEnabled(false);
        transactionManager.setShowPaymentUrl("https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage");
        // The SDK opens its own screen tied to requestCode, and the outcome comes back through the
        // callback above.
        transactionManager.startTransaction(this, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.requestCode.intValue();
    }

    /**
     * The signature matches DialogInterface.OnClickListener so the dialog lambdas can delegate
     * here. The button index is not used.
     */
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Closes the screen without completing the payment
     */
    private void exitTransaction() {
        // Finishes without setting a result, so the caller sees a plain close.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. The dialog cannot be dismissed by tapping outside,
        // so the user must pick "yes" to dismiss and finish, or "no" to dismiss and stay.
        new AlertDialog.Builder(this)
                .setTitle(appLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(appLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(appLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> {
                    dismissAndFinish(dialog, which);
                })
                .setNegativeButton(appLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> {
                    dismissDialog(dialog, which);
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razor_pay);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        appLevel = ApplicationLevel.getInstance();
        final UserSession session = UserSession.getInstance(this);
        // With server config, the merchant id comes from the per-country entry under "countryPG"
        // only when country gateways are enabled, a country code exists and "checkoutV2" is false.
        // For example, country "IN" reads countryPG.IN.paytmMerchantId. Otherwise it comes from
        // the top-level config, and a JSONException leaves merchantId null.
        if (session.hasServerPaymentConfig()) {
            try {
                String countryPG = session.getCountryCode();
                JSONObject pgKeyObj;
                if (session.isCountryPaymentGatewayEnabled() && countryPG != null && !session.getBoolean("checkoutV2", false)) {
                    JSONObject countryPG1 = session.getPaymentGatewayConfig().getJSONObject("countryPG");
                    pgKeyObj = countryPG1.getJSONObject(countryPG);
                } else {
                    pgKeyObj = session.getPaymentGatewayConfig();
                }
                merchantId = pgKeyObj.getString("paytmMerchantId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without server config, the merchant id comes from a bundled string resource.
            merchantId = getResources().getString(R.string.mid);
        }
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        currencySymbolCode = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        // Uses the session's currency symbol and falls back to the resource value only when the
        // session returns an empty string.
        currencySymbol = session.getCurrencySymbol();
        if(currencySymbol.isEmpty()){
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        // Locale.US symbols force "." as the decimal separator whatever the device locale, and the
        // "0.00" pattern has no grouping, so 1234.5 becomes "1234.50". A missing extra becomes
        // "0.00".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        amountText = df.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        PaytmTokenTask task = new PaytmTokenTask();
        // The thread pool executor lets the token request run alongside other AsyncTasks instead
        // of waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openSuccessPage() {
        String successMsg = appLevel.getFormattedString(
                R.string.payment_success_msg, "payment_success_msg",
                currencySymbol, amountText);
        // Most extras come from fields set in onCreate. PROMO_DISCOUNT, TOTAL_PAYABLE_AMOUNT and
        // ITEMS are read again from the launching intent and forwarded as they are.
        Intent intent = new Intent(PaytmActivity.this, PostPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("RESPONSE", "success");
        intent.putExtra("MESSAGE", successMsg);
        intent.putExtra("PROMO_CODE", promoCode);
        intent.putExtra("PROMO_CODE_ID", promoCodeId);
        intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        // The symbol joined to the formatted amount, so "$" and "149.50" give "$149.50".
        intent.putExtra("SUB_TOTAL", currencySymbol + amountText);
        intent.putExtra("EMAIL_ID", email);
        intent.putExtra("NAME", customerName);
        intent.putExtra("PHONE_NUMBER", phone);
        intent.putExtra("PAYMENT_GATEWAY", "paytm");
        intent.putExtra("CURRENCY_SYMBOL", currencySymbolCode);
        intent.putExtra("ITEM_IDS", itemIds);
        intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
        startActivity(intent);
        // Finishing removes the payment screen, so going back from PostPaymentActivity does not
        // return here.
        finish();
    }
}
