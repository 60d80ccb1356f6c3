/*
 * Runs a gateway checkout page in a WebView. onCreate reads the order, buyer and amount details
 * from the intent, reads the gateway name and host from the user session, builds the mobile
 * checkout URL with auth and order query parameters, and loads it. The page reports the outcome
 * through the JavaScript bridge named "CCAvenue": success opens PostPaymentActivity with the order
 * and buyer details, while failure and cancel only finish the activity.
 */
package com.galridex.reader.activity;

import utils.UserSession;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class CcAvenueActivity extends AppCompatActivity {

    private String paymentGateway;
    private String orderId;

    private String promoCodeId = "";
    private String promoCode = "";
    private String email = "";
    private String phone = "";
    private String name = "";
    private String formattedDiscount;
    private String formattedAmount;
    private String currencySymbol = "";
    private int currencySymbolId;
    private String itemIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);

        WebView webView = (WebView) findViewById(R.id.webview);
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        // Two-decimal formatting; for example, a total of 1250 becomes "1250.00".
        DecimalFormat amountfFormatter = new DecimalFormat("0.00");
        formattedDiscount = amountfFormatter.format(intent.getDoubleExtra("PROMO_DISCOUNT", 0.00d));
        formattedAmount = amountfFormatter.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.00d));

        UserSession preferences = UserSession.getInstance(this);
        // Uses the session's currency symbol, or the string resource when that is empty.
        currencySymbol = preferences.getCurrencySymbol();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        paymentGateway = preferences.getPaymentGateway();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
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
        // Exposed to page script as window.CCAvenue; methods marked JavascriptInterface are called
        // on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(new PaymentCallbackBridge(), "CCAvenue");

        Map<String, String> params = new HashMap<>();
        params.put("orgId", applicationLevel.getOrgId());
        params.put("userId", applicationLevel.getUserId());
        params.put("authToken", applicationLevel.getAuthToken());
        params.put("mobile", "mobile");
        params.put("os", "android");
        params.put("orderId", orderId);

        String hostName = applicationLevel.getDomain();
        String API = "/readerapi";
        String url = "https://" + hostName + API;

        StringBuilder builder = new StringBuilder(url + "/mobile/" + paymentGateway + "/checkout");
        builder.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped entirely. Every pair ends with "&", so the URL has a
            // trailing "&", and the parameter order follows HashMap iteration.
            if (entry.getValue() != null) {
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue())).append("&");
            }
        }
        webView.loadUrl(builder.toString());
    }

    public class PaymentCallbackBridge {

        @JavascriptInterface
        public void success(){
            // Builds the success screen intent from the fields set in onCreate plus the intent's
            // promo, total and ITEMS extras. The activity then finishes so back does not return to
            // the payment page.
            String paymentSuccessMsg = ApplicationLevel.getInstance().getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);
            Intent intent = new Intent(CcAvenueActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", paymentSuccessMsg);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.00d));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.00));
            intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", name);
            intent.putExtra("PHONE_NUMBER", phone);
            intent.putExtra("PAYMENT_GATEWAY", paymentGateway);
            intent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
            intent.putExtra("ITEM_IDS", itemIds);
            intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void failure() {
            // Failure closes checkout without showing a message.
            finish();
        }

        @JavascriptInterface
        public void cancel() {
            // Cancel behaves the same as failure and only closes the activity.
            finish();
        }
    }
}
