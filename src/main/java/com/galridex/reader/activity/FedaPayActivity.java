/*
 * Runs a hosted payment checkout for one order inside a WebView. onCreate copies the buyer, promo
 * and amount extras into fields, then starts PaymentStatusTask, which asks the server for the
 * order's checkout address and token off the UI thread. onPostExecute calls loadPaymentPage only
 * when that answer held a token, so paymentUrl is set before the WebView loads it. The page
 * reports its outcome through PaymentJsBridge: success forwards the stored fields to
 * PostPaymentActivity, while cancel and failure just close the screen.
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
import android.webkit.JavascriptInterface;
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

public class FedaPayActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * paymentUrl stays null until PaymentStatusTask finds a token; orderId, from the ORDER_ID
     * extra, is used both in the request path and in the success extras.
     */
    private String paymentUrl, orderId;
    private ApplicationLevel applicationLevel;
    private ProgressBar progressBar;
    /**
     * The empty-string defaults are overwritten in onCreate by getStringExtra, which gives null
     * for any extra the caller left out.
     */
    private String promoCodeId = "", promoCode = "", formattedAmount, email = "", phoneNumber = "", name = "", currencySymbol = "", itemIds = "";
    /**
     * Passed through unchanged to the success screen; 1 when the caller sent none.
     */
    private int currencySymbolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progress_bar);

        applicationLevel = ApplicationLevel.getInstance();
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        // The pattern keeps exactly two decimals with the default locale's decimal mark, e.g. 12.5
        // becomes 12.50 and a missing amount (default 0) becomes 0.00.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        formattedAmount = decimalFormat.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        currencySymbol = UserSession.getInstance(this).getCurrencySymbol();
        // The session's symbol is used unless it is empty, in which case the string resource takes
        // over.
        if (currencySymbol.isEmpty()) currencySymbol = getResources().getString(R.string.currency_symbol);

        // The WebView stays unconfigured until this task reports success.
        new PaymentStatusTask().execute();
    }

    /**
     * Must run only after PaymentStatusTask has filled paymentUrl, which is why onPostExecute is
     * its only caller.
     */
    private void loadPaymentPage() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner shown by onPreExecute once a page has loaded.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error stops that load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default lets the WebView follow links itself rather than hand them
                // to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // Caching is off and the cache is cleared, so each checkout fetches the page anew.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        // JavaScript must be on for the page to reach the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);

        // Added before loadUrl so the first page already sees the bridge.
        webView.addJavascriptInterface(new PaymentJsBridge(), "Fedapay");

        webView.loadUrl(paymentUrl);
    }

    // Called from the payment page's JavaScript as "Fedapay"
    public class PaymentJsBridge {
        @JavascriptInterface
        public void success() {
            String msg = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);

            Intent i = new Intent(FedaPayActivity.this, PostPaymentActivity.class);
            i.putExtra("ORDER_ID", orderId);
            i.putExtra("RESPONSE", "success");
            i.putExtra("MESSAGE", msg);
            i.putExtra("PROMO_CODE", promoCode);
            i.putExtra("PROMO_CODE_ID", promoCodeId);
            // Discount and raw total are read again from the launching intent, with 0 when absent.
            i.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
            i.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
            // SUB_TOTAL is display text, a symbol followed by e.g. 12.50, while
            // TOTAL_PAYABLE_AMOUNT above stays a double.
            i.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
            i.putExtra("EMAIL_ID", email);
            i.putExtra("NAME", name);
            i.putExtra("PHONE_NUMBER", phoneNumber);
            i.putExtra("PAYMENT_GATEWAY", "fedapay");
            i.putExtra("CURRENCY_SYMBOL", currencySymbolId);
            i.putExtra("ITEM_IDS", itemIds);
            // Passed through as received; null if the caller sent no list.
            i.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));

            startActivity(i);
            finish();
        }

        @JavascriptInterface
        public void cancel() {
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks first; only the yes button finishes, and the dialog can't be dismissed by
        // tapping outside it.
        new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, whichButton) -> {
                    dialog.dismiss();
                    finish();
                }).setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, whichButton) -> dialog.dismiss())
                .show();
    }

    /**
     * Returns a code string: true with paymentUrl set, 400 with the server's body kept in
     * errorMessage, or false for everything else.
     */
    private class PaymentStatusTask extends AsyncTask<Void, Void, String> {
        String errorMessage = "";

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            // A default response keeps result non-null, so the status checks below still run when
            // the call throws.
            ApiResponse result = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            try {
                result = ApiClient.get("/fedapay/" + orderId + "/request/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (result.getStatusCode() == 200) {
                try {
                    JSONObject res = new JSONObject(result.getBody());
                    // A 200 body without token, or one that fails to parse, falls through to
                    // false.
                    if (res.has("token")) {
                        // The token is appended as a query parameter, e.g. url .../pay and token
                        // abc give .../pay?token=abc.
                        paymentUrl = res.getString("url") + "?token=" + res.getString("token");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (result.getStatusCode() == 400) {
                errorMessage = result.getBody();
                return "400";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response.equals("true")) {
                loadPaymentPage();
            } else if (response.equals("400") && !errorMessage.isEmpty()) {
                Toast.makeText(FedaPayActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(FedaPayActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
