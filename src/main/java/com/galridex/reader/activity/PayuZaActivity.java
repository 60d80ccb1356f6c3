/*
 * Takes order and customer details from the launching intent, asks the server to open a checkout,
 * and loads the returned reference into a WebView page that submits itself to the hosted payment
 * page. That page reports back through a JavaScript bridge named PayUZA, whose cancel and complete
 * calls start a status task against the server. Both background tasks share one progress dialog
 * field: each creates it when null and clears it when done. A successful status opens
 * PostPaymentActivity with the order details; cancel, failure or any other state closes this
 * screen, the last after an alert naming the state.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class PayuZaActivity extends AppCompatActivity {

    //region Objects
    WebView webView;
    /**
     * Shared by CheckoutTask and PaymentStatusTask. onPreExecute builds it only when null, and
     * onPostExecute dismisses it and sets it back to null, so each task shows a freshly built
     * dialog.
     */
    private ProgressDialog progressDialog;
    private UserSession session;
    private ApplicationLevel appLevel;
    //endregion

    //region String
    private String totalAmount;
    /**
     * These empty defaults are replaced in onCreate by intent extras, which are null when an extra
     * is missing.
     */
    private String email = "";
    private String phoneNumber = "";
    private String customerName = "";
    private String promoCodeId = "";
    private String promoCode = "";
    /**
     * Text prefix for amounts, used in the success message and SUB_TOTAL; taken from the session,
     * with the string resource as a fallback.
     */
    private String currencyLabel = "";
    private String orderId;
    private String itemIds = "";
    //endregion

    private int currencySymbol;


    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving; setCancelable(false) forces a choice. Yes closes
        // the activity, while No only closes the dialog and leaves the payment page running.
        new AlertDialog.Builder(this)
                .setTitle(appLevel.getLocalizedString(
                        R.string.cancel_transaction_label,
                        "cancel_transaction_label"))
                .setMessage(appLevel.getLocalizedString(
                        R.string.cancel_transaction_msg,
                        "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(
                        appLevel.getLocalizedString(
                                R.string.yes,
                                "yes"),
                        (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                .setNegativeButton(
                        appLevel.getLocalizedString(
                                R.string.no,
                                "no"),
                        ((dialog, which) -> {
                            dialog.dismiss();
                        }))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        // Defaults to 1 when absent; it is never used here and is only handed on unchanged to
        // PostPaymentActivity.
        currencySymbol = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        // Fixes the amount to two decimals for the server and the messages: 149.5 becomes
        // "149.50", and a missing extra (0) becomes "0.00".
        totalAmount = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0D));
        appLevel = ApplicationLevel.getInstance();
        session = UserSession.getInstance(this);
        currencyLabel = session.getCurrencySymbol();
        // Falls back to the app's own currency symbol when the session has none stored.
        if (currencyLabel.isEmpty()) {
            currencyLabel = getResources().getString(R.string.currency_symbol);
        }

        // Checkout starts at once; the WebView stays blank behind the progress dialog until the
        // server replies.
        new CheckoutTask().execute();
    }

    private class CheckoutTask extends AsyncTask<Void, Void, String> {
        /**
         * Starts with a placeholder response so that, if postData throws, the status check below
         * still has an object to read and reports failure.
         */
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);

        String responseBody = "";

        @Override
        protected String doInBackground(Void... voids) {
            response = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            Map<String, String> params = new HashMap<>();
            JSONObject obj = new JSONObject();

            try {
                obj.put("alias", session.getAlias());
                obj.put("fname", customerName);
                obj.put("email", email);
                obj.put("mobile", phoneNumber);
                // Sent as the string "true", not a JSON boolean.
                obj.put("isMobile", "true");
                obj.put("orderId", orderId);
                obj.put("orgId", appLevel.getOrgId());
                obj.put("totalAmount", totalAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole JSON object travels as one string in the "data" form parameter.
            params.put("data", obj.toString());

            try {
                response = ApiClient.post("payuza/checkout", params);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only HTTP 200 counts as success. The body is kept in a field because the returned
            // flag can carry only "true" or "false" to onPostExecute.
            if (response.getStatusCode() == 200) {
                responseBody = response.getBody();

                return "true";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // On success the raw response body is used directly as the payment reference for the
            // redirect form.
            if (s.equals("true")) {
                loadPaymentPage(responseBody);
            } else {
                // Any failure shows a generic message and closes the activity, so no payment page
                // is shown.
                Toast.makeText(PayuZaActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Reuses a dialog that is still present instead of building a second one.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PayuZaActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.initiating_payment, "initiating_payment"));
            }

            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    private void loadPaymentPage(String payuReference) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts that load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default lets the WebView follow the gateway's redirects itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is needed both for the onload auto-submit and for the page to call the
        // bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        // Page scripts reach the bridge as window.PayUZA, calling cancel(reference) or
        // complete(reference).
        webView.addJavascriptInterface(new PayUZaJsBridge(), "PayUZA");

        // With GET, the form submit puts PayUReference into the query string of the action URL.
        String formTag = String.format(
                "<form id='form1' action='%s' method='%s'>",
                "https://secure.payu.co.za/rpp.do",
                "GET");

        // The reference is placed inside an HTML attribute, so escape it
        String referenceInput = String.format(
                "<input name='PayUReference' type='hidden' value='%s' />",
                TextUtils.htmlEncode(payuReference));

        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // With a null base URL the page loads as about:blank; the body's onload submits form1 at
        // once, and the redirect text shows until the gateway responds.
        webView.loadDataWithBaseURL(null, "<html><head>" +
                "<meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">" +
                "</head><body onload='form1.submit()'>" +
                formTag + referenceInput + "</form>" +
                "Redirecting to payment gateway..." +
                "</body></html>", "text/html", "utf-8", null);
    }

    public class PayUZaJsBridge {

        @JavascriptInterface
        public void cancel(String reference) {
            // The action string becomes the endpoint suffix, so this posts to
            // payuza/checkout/cancel.
            runOnUiThread(() -> new PaymentStatusTask("cancel").execute(reference));
        }

        @JavascriptInterface
        public void complete(String reference) {
            // Posts to payuza/checkout/final; only this action has its response body examined.
            runOnUiThread(() -> new PaymentStatusTask("final").execute(reference));
        }
    }

    private class PaymentStatusTask extends AsyncTask<String, Void, String> {
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
        /**
         * Either "cancel" or "final"; chooses both the endpoint and how the result is read.
         */
        String action;

        public PaymentStatusTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            JSONObject obj = new JSONObject();

            try {
                obj.put("alias", session.getAlias());
                obj.put("orgId", appLevel.getOrgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("data", obj.toString());
            // The gateway reference is sent as its own form parameter, outside the JSON in "data".
            params.put("payuReference", strings[0]);

            try {
                response = ApiClient.post("payuza/checkout/" + action, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                if (action.equals("final")) {
                    JSONObject o;
                    try {
                        o = new JSONObject(response.getBody());

                        // Both the flag and the state must agree for success. For example,
                        // {"successful":true,"transactionState":"PENDING"} falls to the last
                        // branch and returns "PENDING", which onPostExecute shows as the alert
                        // title.
                        if (o.optBoolean("successful", false) && o.optString("transactionState").equalsIgnoreCase("SUCCESSFUL")) {
                            return "true";
                        } else if (!o.optBoolean("successful", false) || o.optString("transactionState").equalsIgnoreCase("FAILED")) {
                            return "false";
                        } else {
                            return o.optString("transactionState");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A body that is not valid JSON is treated as a failed payment.
                    return "false";
                } else {
                    // For a cancel, any 200 reply means the cancel was recorded; the body is not
                    // read.
                    return "cancel";
                }
            } else
                return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Results are "true", "false", "cancel", or any other transaction state passed through
            // from the server.
            switch (s) {
                case "true":
                    String msg = appLevel.getFormattedString(R.string.payment_success_msg,
                            "payment_success_msg",
                            currencyLabel,
                            totalAmount);

                    Intent intent = new Intent(PayuZaActivity.this, PostPaymentActivity.class);
                    intent.putExtra("ORDER_ID", orderId);
                    intent.putExtra("RESPONSE", "success");
                    intent.putExtra("MESSAGE", msg);
                    intent.putExtra("PROMO_CODE", promoCode);
                    intent.putExtra("PROMO_CODE_ID", promoCodeId);
                    // Discount and total are copied from the launching intent as numbers, not the
                    // formatted totalAmount string.
                    intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));

                    intent.putExtra("TOTAL_PAYABLE_AMOUNT",
                            getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));

                    // Pre-formatted display text, for example label "R" and amount "149.50" give
                    // "R149.50".
                    intent.putExtra("SUB_TOTAL", currencyLabel + totalAmount);
                    intent.putExtra("EMAIL_ID", email);
                    intent.putExtra("NAME", customerName);
                    intent.putExtra("PHONE_NUMBER", phoneNumber);
                    intent.putExtra("PAYMENT_GATEWAY", "payuza");
                    intent.putExtra("CURRENCY_SYMBOL", currencySymbol);
                    intent.putExtra("ITEM_IDS", itemIds);
                    intent.putExtra("ITEMS",
                            getIntent().getParcelableArrayListExtra("ITEMS"));
                    startActivity(intent);
                // The success case has no break, so after starting PostPaymentActivity it
                // continues into finish() and this screen closes.
                case "cancel":
                case "false":
                    finish();
                    break;
                default:
                    // Any unrecognised state, such as a pending one, is shown as the title of an
                    // alert that closes the activity once acknowledged.
                    new AlertDialog.Builder(PayuZaActivity.this)
                            .setTitle(s)
                            .setMessage("You will be notified, once payment status changes.")
                            .setCancelable(false)
                            .setNeutralButton(
                                    appLevel.getLocalizedString(
                                            us.zoom.core.R.string.ok,
                                            "ok"),
                                    ((dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    }))
                            .show();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            // Same rule as CheckoutTask: build the dialog only when none exists, then show it if
            // hidden.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PayuZaActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.processing, "processing"));
            }

            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }
}
