/*
 * Asks the backend for a hosted checkout URL for `orderId` and loads it in a WebView. It then
 * watches navigation for the checkout-final callback, takes the payment reference from that URL
 * and asks the backend to verify it. Control moves onCreate → FetchAuthorizationTask →
 * loadCheckoutPage → shouldOverrideUrlLoading → VerifyPaymentTask → completePayment. If fetching
 * the URL or verifying the payment fails, the activity shows a toast and closes. On confirmed
 * success, the order details are forwarded to `PostPaymentActivity`.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class PayStackActivity extends AppCompatActivity {

    private WebView webView;
    private String reference;
    private String authorizationUrl;
    private ProgressBar progressBar;
    private String promoCodeId = "";
    private String promoCode = "";
    private String orderId;
    private String email = "";
    private String phone = "";
    private String name = "";
    private String currencySymbol = "";
    private int currencySymbolId;
    private String itemIds = "";
    private String totalFormatted;

    private ApplicationLevel applicationLevel;

    /**
     * Reached only after VerifyPaymentTask confirms the payment. SUB_TOTAL is the symbol plus the
     * two-decimal total, for example "₦" + "500.00".
     */
    private void completePayment()
    {
        String successMessage = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalFormatted);
        Intent postPaymentIntent = new Intent(PayStackActivity.this, PostPaymentActivity.class);
        postPaymentIntent.putExtra("ORDER_ID", orderId);
        postPaymentIntent.putExtra("RESPONSE", "success");
        postPaymentIntent.putExtra("MESSAGE", successMessage);
        postPaymentIntent.putExtra("PROMO_CODE", promoCode);
        postPaymentIntent.putExtra("PROMO_CODE_ID", promoCodeId);
        postPaymentIntent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
        postPaymentIntent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        postPaymentIntent.putExtra("SUB_TOTAL", currencySymbol + totalFormatted);
        postPaymentIntent.putExtra("EMAIL_ID", email);
        postPaymentIntent.putExtra("NAME", name);
        postPaymentIntent.putExtra("PHONE_NUMBER", phone);
        postPaymentIntent.putExtra("PAYMENT_GATEWAY", "paystack");
        postPaymentIntent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
        postPaymentIntent.putExtra("ITEM_IDS", itemIds);
        postPaymentIntent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));

        startActivity(postPaymentIntent);
        // Closing here keeps the finished checkout out of the back stack.
        PayStackActivity.this.finish();
    }

    @Override
    public void onBackPressed() {

        // The dialog is not cancelable by touching outside. "yes" abandons the transaction by
        // finishing, and "no" leaves the checkout page as it was.
        new AlertDialog.Builder(PayStackActivity.this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> {
                    dialog.dismiss();
                    PayStackActivity.this.finish();
                })
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The client is installed before loadUrl, so the first navigation already passes through the
     * callback interception below.
     */
    private void loadCheckoutPage(String url) {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner started by FetchAuthorizationTask once any page in the WebView
                // finishes loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checkout callback carries the payment reference as the second query parameter
                if (url.contains("s/paystack/checkout/final")) {
                    // Takes the value after "=" in the second "&"-separated part. For
                    // "…/s/paystack/checkout/final?trxref=x&reference=abc" this gives "abc". The
                    // URL must have at least two parts and an "=" in the second.
                    String[] queryParams = url.split("&");
                    reference = queryParams[1].split("=")[1];
                    // The WebView is hidden during verification. Returning true stops it from
                    // loading the callback URL itself.
                    webView.setVisibility(View.GONE);
                    new VerifyPaymentTask().execute(reference);
                    return true;
                }

                // Any other URL follows the WebView's default handling, so the hosted checkout
                // navigates normally.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // An SSL error cancels the request instead of continuing on that certificate.
                handler.cancel();
            }
        });

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        applicationLevel = ApplicationLevel.getInstance();
        // Always two decimals, for example 500 becomes "500.00"; a missing amount gives "0.00".
        totalFormatted = new DecimalFormat("0.00").format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0f));
        currencySymbol = UserSession.getInstance(this).getCurrencySymbol();

        // Falls back to the app's default currency symbol resource when the session holds an empty
        // string.
        if(currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        // Started last, so every field the tasks and completePayment read is already set.
        FetchAuthorizationTask fetchAuthorizationTask = new FetchAuthorizationTask();
        fetchAuthorizationTask.execute();
    }

    /**
     * Shows the spinner, fetches the authorization URL off the UI thread, and either opens it or
     * ends the activity.
     */
    private class FetchAuthorizationTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The placeholder keeps the status check working when the get throws; any status other
            // than 200 ends in "false".
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            HashMap<String, String> apiParams = new HashMap<String, String>();

            try {
                apiResponse = ApiClient.get("/paystack/" + orderId + "/request/get", apiParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                try {
                    // Expects a body like {"data":{"authorization_url":"…"}}. A missing key or
                    // invalid JSON throws JSONException and falls through to "false".
                    JSONObject apiResponseBody = new JSONObject(apiResponse.getBody());
                    JSONObject data = apiResponseBody.getJSONObject("data");
                    // Written on the background thread and read in onPostExecute, which AsyncTask
                    // runs after doInBackground completes.
                    authorizationUrl = data.getString("authorization_url");
                    return "true";
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response.equals("true")) {
                loadCheckoutPage(authorizationUrl);
            }
            else {
                Toast.makeText(PayStackActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                // Without an authorization URL there is nothing to show, so the activity closes
                // after the toast.
                finish();
            }
        }
    }

    /**
     * Receives the reference as its only argument and confirms the payment with the backend.
     */
    private class VerifyPaymentTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            HashMap<String, String> apiParams = new HashMap<String, String>();
            apiParams.put("reference", strings[0]);

            try {
                apiResponse = ApiClient.post("paystack/checkout/final", apiParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Needs both HTTP 200 and a "response" field equal to the string "true". For example,
            // a 200 reply of {"response":"false"} still fails.
            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject responseBody = new JSONObject(apiResponse.getBody());
                    if (responseBody.getString("response").equals("true")) {
                        return "true";
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The spinner is hidden on both outcomes before moving on or closing.
            progressBar.setVisibility(View.GONE);

            if (response.equals("true")) {
                completePayment();
            }
            else {
                Toast.makeText(PayStackActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
