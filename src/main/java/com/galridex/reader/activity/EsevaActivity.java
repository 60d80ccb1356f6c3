/*
 * Runs an eSewa checkout inside a WebView. onCreate gathers the merchant code, currency symbol and
 * order details from config and the launching intent. setupWebView then loads a hidden form that
 * submits itself to the eSewa endpoint. The WebViewClient intercepts the redirect to the final
 * callback URL and hands it to VerifyPaymentTask, which fetches it. A JSON "response" of "true"
 * opens PostPaymentActivity with the order details; any other result shows an error toast and
 * closes. Back press asks for confirmation before abandoning the payment.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class EsevaActivity extends AppCompatActivity {
    private ApplicationLevel appLevel;
    private int currencySymbolId;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Both amount strings hold DecimalFormat("0.00") output from onCreate, not raw doubles.
     */
    private String promoDiscount;
    private String amount;
    /**
     * Stays "" if the payment config lacks esewaMerchantCode, because the JSONException is only
     * printed.
     */
    private String merchantCode = "";
    private String orderId;
    private String currencySymbol = "";
    private String email = "";
    private String itemIds = "";
    private String name = "";
    private String phone = "";
    private String promoCode = "";
    private String promoCodeId = "";
    private WebView webView;

    private void exitAfterCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    private void setupWebView() {
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                EsevaActivity.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // The favicon is dropped; only the progress bar is shown while a page loads.
                super.onPageStarted(webView, url, null);
                EsevaActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load, so the page never proceeds past it.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // Both the fu and su URLs point at this final path, so success and failure land
                // here alike and the server check decides the outcome; returning true keeps the
                // WebView from loading it.
                if (!str.contains("esewa/mobile/checkout/final")) {
                    return super.shouldOverrideUrlLoading(webView, str);
                }
                // The WebView is hidden during verification; the task's onPreExecute shows the
                // progress bar.
                EsevaActivity.this.webView.setVisibility(View.GONE);
                new VerifyPaymentTask().execute(new String[]{str});
                return true;
            }
        });
        this.webView.setVisibility(View.VISIBLE);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // LOAD_NO_CACHE together with clearCache below means no stale payment page is
        // reused.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLoadWithOverviewMode(false);
        // amt and tAmt both carry the formatted total, txAmt, psc and pdc are "0", udf1 holds the
        // user id, pid the order id and scd the merchant code.
        HashMap hashMap = new HashMap();
        hashMap.put("amt", this.amount);
        hashMap.put("tAmt", this.amount);
        hashMap.put("txAmt", "0");
        hashMap.put("psc", "0");
        hashMap.put("pdc", "0");
        hashMap.put("fu", ApiClient.baseUrl() + "esewa/mobile/checkout/final");
        hashMap.put("su", ApiClient.baseUrl() + "esewa/mobile/checkout/final");
        hashMap.put("udf1", this.appLevel.getUserId());
        hashMap.put("pid", this.orderId);
        hashMap.put("scd", this.merchantCode);
        loadPaymentForm(this.webView, "https://esewa.com.np/epay/main", hashMap.entrySet());
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void openPostPayment() {
        // The success message is built from the currency symbol and the formatted amount.
        String message = this.appLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", this.currencySymbol, this.amount);
        Intent intent = new Intent(this, PostPaymentActivity.class);
        intent.putExtra("ORDER_ID", this.orderId);
        intent.putExtra("RESPONSE", "success");
        intent.putExtra("MESSAGE", message);
        intent.putExtra("PROMO_CODE", this.promoCode);
        intent.putExtra("PROMO_CODE_ID", this.promoCodeId);
        // promoDiscount is parsed back from its "0.00" string into a double.
        intent.putExtra("PROMO_DISCOUNT", Double.parseDouble(this.promoDiscount));
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0d));
        // Concatenated without a separator, so symbol "Rs" and amount "150.00" give "Rs150.00".
        intent.putExtra("SUB_TOTAL", this.currencySymbol + this.amount);
        intent.putExtra("EMAIL_ID", this.email);
        intent.putExtra("NAME", this.name);
        intent.putExtra("PHONE_NUMBER", this.phone);
        intent.putExtra("PAYMENT_GATEWAY", "esewa");
        intent.putExtra("CURRENCY_SYMBOL", this.currencySymbolId);
        intent.putExtra("ITEM_IDS", this.itemIds);
        intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
        startActivity(intent);
        finish();
    }

    /**
     * Builds an HTML page containing one hidden input per entry, with names and values
     * HTML-encoded, and an onload handler that submits the form. Loading the page therefore POSTs
     * every entry to url; for example, entry amt=150.00 becomes <input name='amt' type='hidden'
     * value='150.00' />.
     */
    public void loadPaymentForm(WebView webView, String url, Collection<Map.Entry<String, String>> entries) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head>");
        sb.append("<body onload='form1.submit()'>");
        sb.append(String.format("<form id='form1' action='%s' method='%s'>", TextUtils.htmlEncode(String.valueOf(url)), "post"));
        for (Map.Entry<String, String> entry : entries) {
            sb.append(String.format("<input name='%s' type='hidden' value='%s' />", TextUtils.htmlEncode(String.valueOf(entry.getKey())), TextUtils.htmlEncode(String.valueOf(entry.getValue()))));
        }
        sb.append("</form>Redirecting to payment gateway...</body></html>");
        webView.loadData(sb.toString(), "text/html", "utf-8");
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by tapping outside it; Yes closes the checkout and No
        // only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(this.appLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label")).setMessage(this.appLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg")).setCancelable(false).setNeutralButton(this.appLevel.getLocalizedString(R.string.yes, "yes"), (dialogInterface, i) -> exitAfterCancel(dialogInterface, i)).setNegativeButton(this.appLevel.getLocalizedString(R.string.no, "no"), (dialogInterface, i) -> dismissDialog(dialogInterface, i)).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pay_stack);
        this.webView = (WebView) findViewById(R.id.webview);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.appLevel = ApplicationLevel.getInstance();
        UserSession session = UserSession.getInstance(this);
        // The country sub-config countryPG[countryCode] is used only when country gateways exist,
        // a country code is known and checkoutV2 is false; otherwise the top-level payment config
        // is used.
        if (session.hasServerPaymentConfig()) {
            try {
                String countryCode = session.getCountryCode();
                JSONObject gatewayConfig = (!session.isCountryPaymentGatewayEnabled() || countryCode == null || session.getBoolean("checkoutV2", false)) ? session.getPaymentGatewayConfig() : session.getPaymentGatewayConfig().getJSONObject("countryPG").getJSONObject(countryCode);
                this.merchantCode = gatewayConfig.getString("esewaMerchantCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without any payment config the merchant code falls back to the merchant_key string
            // resource.
            this.merchantCode = getResources().getString(R.string.merchant_key);
        }
        this.currencySymbol = session.getCurrencySymbol();
        // An empty session symbol falls back to the currency_symbol resource.
        if (this.currencySymbol.isEmpty()) {
            this.currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        this.context = this;
        Intent intent = getIntent();
        this.email = intent.getStringExtra("EMAIL_ID");
        this.phone = intent.getStringExtra("PHONE_NUMBER");
        this.name = intent.getStringExtra("NAME");
        this.promoCode = intent.getStringExtra("PROMO_CODE");
        this.promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        this.orderId = intent.getStringExtra("ORDER_ID");
        // Defaults to 1 when absent and is forwarded unchanged to PostPaymentActivity.
        this.currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        this.itemIds = intent.getStringExtra("ITEM_IDS");
        // "0.00" always prints two decimals and a leading zero, with a decimal point in any locale:
        // 150 becomes "150.00", 0.5 becomes "0.50" and a missing extra (0.0) becomes "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        this.promoDiscount = decimalFormat.format(intent.getDoubleExtra("PROMO_DISCOUNT", 0.0d));
        this.amount = decimalFormat.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0d));
        // Must run last, because the form fields read amount, orderId and merchantCode that were
        // set above.
        setupWebView();
    }

    private class VerifyPaymentTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strArr) {
            // This placeholder is used when the request throws, so the result is "false" unless
            // that default status equals 200 and its empty body parses.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            try {
                // GETs the exact intercepted callback URL, query string included.
                apiResponse = ApiClient.get(strArr[0], new HashMap<>());
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (apiResponse.getStatusCode() == 200) {
                try {
                    // Only a 200 reply whose JSON "response" string equals "true" counts as
                    // success; a missing key, malformed body or any other value yields "false".
                    if (new JSONObject(apiResponse.getBody()).getString("response").equals("true")) {
                        return "true";
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            EsevaActivity.this.progressBar.setVisibility(View.GONE);
            // Both outcomes end this activity, either through openPostPayment or finish.
            if (str.equals("true")) {
                EsevaActivity.this.openPostPayment();
                return;
            }
            Toast.makeText(EsevaActivity.this.context, EsevaActivity.this.appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            EsevaActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            EsevaActivity.this.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
