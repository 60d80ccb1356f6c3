/*
 * Runs a payment for one order through a gateway page shown in a WebView. onCreate reads the
 * order, customer, promo and amount extras, then starts SessionTask, which asks the backend for a
 * gateway session for the order id. If the session succeeds, the task stores the redirect URL, and
 * loadPaymentPage opens it. The page reports the outcome through SslCommerzJsInterface: success
 * forwards the order data to PostPaymentActivity, while cancel and failure just close this screen.
 * gatewayUrl is written on the task's background thread and is read on the UI thread only after
 * onPostExecute.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class SslCommerzActivity extends AppCompatActivity {

    private String promoCodeId = "";
    private String promoCode = "";
    private ApplicationLevel applicationLevel;
    private String email = "", phoneNumber = "", customerName = "";
    /**
     * totalPayableAmount holds the amount as a two-decimal string, which is used for display and
     * parsed back to a double on success.
     */
    private String orderId, totalPayableAmount, currencySymbol = "", gatewayUrl;
    private WebView webView;
    private Context context;
    private ProgressBar progressBar;
    private Double  promoDiscount;
    private int currencyId;
    private String itemIds = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        applicationLevel = ApplicationLevel.getInstance();
        context = this;
        Intent intentThatStartedThisActivity = getIntent();
        email = intentThatStartedThisActivity.getStringExtra("EMAIL_ID");
        phoneNumber = intentThatStartedThisActivity.getStringExtra("PHONE_NUMBER");
        customerName = intentThatStartedThisActivity.getStringExtra("NAME");
        promoCode = intentThatStartedThisActivity.getStringExtra("PROMO_CODE");
        promoCodeId = intentThatStartedThisActivity.getStringExtra("PROMO_CODE_ID");
        orderId = intentThatStartedThisActivity.getStringExtra("ORDER_ID");
        // The "CURRENCY_SYMBOL" extra carries an int id, not a symbol, with 1 as the default when
        // it is absent. The same key and value are passed on to PostPaymentActivity.
        currencyId = intentThatStartedThisActivity.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intentThatStartedThisActivity.getStringExtra("ITEM_IDS");
        // Fixed symbols so the amount can be parsed back with Double.parseDouble
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        promoDiscount = intentThatStartedThisActivity.getDoubleExtra("PROMO_DISCOUNT",0.0);
        // With the "0.00" pattern and US symbols, 1234.5 becomes "1234.50" and a missing extra
        // becomes "0.00". There is no grouping separator, so Double.parseDouble can read the
        // result back.
        totalPayableAmount = df.format(intentThatStartedThisActivity.getDoubleExtra("TOTAL_PAYABLE_AMOUNT",0.0));

        // The resource string is used whenever the session holds no symbol.
        currencySymbol = UserSession.getInstance(this).getCurrencySymbol();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        // The payment page is loaded only after this task reports success, and the progress bar
        // stays visible until then.
        new SessionTask().execute();

    }

    private void loadPaymentPage() {

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // Disabling the cache and clearing history and cache below means each load fetches the
        // gateway page for the current session, not a stored copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        webView.clearHistory();
        webView.clearCache(true);
        // JavaScript must be on, because the gateway page reports its result by calling the
        // interface added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every page load, including redirects inside the gateway, so the
                // bar is hidden once the first page shows.
                progressBar.setVisibility(View.GONE);
            }
        });

        // The gateway page reports the payment result through this interface
        webView.addJavascriptInterface(new SslCommerzJsInterface(context), "SSLCOMMERZ");
        webView.loadUrl(gatewayUrl);
    }

    /**
     * WebView calls these methods on its own thread, not the main thread. They only call finish or
     * startActivity and read fields that were set before the page loaded.
     */
    public class SslCommerzJsInterface {

        Context context;

        SslCommerzJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void cancel() {
            // Cancel and failure close the screen without a result, which returns the user to the
            // previous activity.
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }

        @JavascriptInterface
        public void success() {
            String message = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg",
                    currencySymbol, totalPayableAmount);

            Intent intentThatStartedThisActivity = new Intent(SslCommerzActivity.this, PostPaymentActivity.class);
            intentThatStartedThisActivity.putExtra("ORDER_ID", orderId);
            intentThatStartedThisActivity.putExtra("RESPONSE", "success");
            intentThatStartedThisActivity.putExtra("MESSAGE", message);
            intentThatStartedThisActivity.putExtra("PROMO_CODE", promoCode);
            intentThatStartedThisActivity.putExtra("PROMO_CODE_ID", promoCodeId);
            intentThatStartedThisActivity.putExtra("PROMO_DISCOUNT", promoDiscount);
            // This parse relies on the US-formatted string from onCreate; for example, "1234.50"
            // gives 1234.5.
            intentThatStartedThisActivity.putExtra("TOTAL_PAYABLE_AMOUNT", Double.parseDouble(totalPayableAmount));
            // SUB_TOTAL is a display string: "$" and "1234.50" give "$1234.50".
            intentThatStartedThisActivity.putExtra("SUB_TOTAL", currencySymbol + totalPayableAmount);
            intentThatStartedThisActivity.putExtra("EMAIL_ID", email);
            intentThatStartedThisActivity.putExtra("NAME", customerName);
            intentThatStartedThisActivity.putExtra("PHONE_NUMBER", phoneNumber);
            intentThatStartedThisActivity.putExtra("PAYMENT_GATEWAY", "sslcommerz");
            intentThatStartedThisActivity.putExtra("CURRENCY_SYMBOL", currencyId);
            intentThatStartedThisActivity.putExtra("ITEM_IDS", itemIds);
            // The item list is copied unchanged from the intent that started this screen.
            intentThatStartedThisActivity.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intentThatStartedThisActivity);
            // Finishing here keeps Back on PostPaymentActivity from returning to the gateway page.
            finish();

        }

    }

    @Override
    public void onBackPressed() {

        // The dialog cannot be dismissed by tapping outside, so the user must choose: Yes closes
        // the payment screen and No keeps it open.
        new AlertDialog.Builder(SslCommerzActivity.this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                })
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * The task returns a string code to onPostExecute: "true" after gatewayUrl is set, "400" with
     * errorMessage filled from the response body, and "false" for everything else.
     */
    private class SessionTask extends AsyncTask<Void, Void, String> {
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            HashMap<String, String> params = new HashMap<>();
            // The default response keeps apiResponse non-null when the request throws, so the
            // status checks below still run.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            try {
                // The order id goes into the URL path, and the parameter map is sent empty.
                apiResponse = ApiClient.get("/sslcommerz/" + orderId + "/session/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (apiResponse.getStatusCode() == 200) {
                try {

                    JSONObject userJson = new JSONObject(apiResponse.getBody());
                    // A 200 reply still counts as a failure unless its "status" field equals
                    // "success", ignoring case. A body that is not valid JSON also lands on
                    // "false".
                    if (userJson.getString("status").equalsIgnoreCase("success")) {
                        // This assignment happens on the background thread. loadPaymentPage reads
                        // gatewayUrl only after onPostExecute, so the value is set by then.
                        gatewayUrl = userJson.getString("redirectGatewayURL");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "false";
            } else if (apiResponse.getStatusCode() == 400) {
                errorMessage = apiResponse.getBody();
                return "400";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);
            if (resp.equals("true")) {
                loadPaymentPage();
            } else if (resp.equals("400") && !errorMessage.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Every path except success shows a message and finishes the activity, so the user
                // never stays on an empty WebView.
                Toast.makeText(context, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }
}
