/*
 * Runs a PayU web checkout inside a WebView. onCreate picks the PayU variant and merchant key from
 * the session config, reads order and customer data from the intent, fills paramMap with the
 * gateway fields and callback URLs, and starts PayuHashTask. That task posts the same values to
 * the server's hash endpoint while a progress dialog shows. On HTTP 200 the response body becomes
 * hash, and loadPaymentPage sets up the WebView, exposes PayuJsBridge to page scripts and posts an
 * auto-submitting form to the gateway's _payment URL. Later pages report the outcome through the
 * bridge's success, failure or cancel methods, and UPI links are handed to installed apps through
 * openUpiApp.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.io.IOException;
import java.net.HttpURLConnection;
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

public class PayuActivity extends AppCompatActivity {
    private ApplicationLevel appLevel;
    /**
     * Shared by PayuHashTask and onPageFinished. It is set to null after dismissal, so a later
     * onPreExecute builds a new dialog.
     */
    private ProgressDialog progressDialog;
    private WebView webView;
    private String merchantKey = "";
    private String baseUrl = "";
    private String promoCodeId = "";
    private String promoCode = "";
    private String email = "";
    private String phone = "";
    private String customerName = "";
    private String amountText;
    private String orderId;
    private String productInfo = "";
    private int currencySymbolCode;
    private String currencySymbol = "";
    private String itemIds = "";
    /**
     * The body of the hash endpoint's response, posted as it is in the "hash" form field.
     */
    private String hash;
    private String hashPath;
    /**
     * Built once in onCreate. loadPaymentPage copies its entries into the form it posts.
     */
    private Map<String, String> paramMap;
    /**
     * True only when server config names "payumoney". It selects the hash path, the
     * service_provider field, the callback URLs and the PAYMENT_GATEWAY value sent on success.
     */
    boolean usePayuPaisa = false;

    public class PayuJsBridge {
        @JavascriptInterface
        public void cancel(){
            // Cancel closes the screen without setting a result.
            finish();
        }

        @JavascriptInterface
        public void success(){
            // Builds the same extras as the Paytm success path from this activity's fields, and
            // re-reads PROMO_DISCOUNT, TOTAL_PAYABLE_AMOUNT and ITEMS from the launching intent.
            String successMsg = appLevel.getFormattedString(
                    R.string.payment_success_msg, "payment_success_msg",
                    currencySymbol, amountText);
            Intent intent = new Intent(PayuActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", successMsg);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
            intent.putExtra("SUB_TOTAL", currencySymbol + amountText);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", customerName);
            intent.putExtra("PHONE_NUMBER", phone);
            // Reports "payumoney" or "payubiz" depending on the variant chosen in onCreate.
            intent.putExtra("PAYMENT_GATEWAY", usePayuPaisa ? "payumoney" : "payubiz");
            intent.putExtra("CURRENCY_SYMBOL", currencySymbolCode);
            intent.putExtra("ITEM_IDS", itemIds);
            intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void failure(){
            // Failure closes the screen, and no page or toast follows.
            finish();
        }
    }

    /**
     * Builds a small HTML page whose body onload submits form1 by POST to url, with one hidden
     * input per parameter. Values are HTML-encoded, so a value such as O'Neil becomes O&#39;Neil
     * and the single-quoted attribute stays intact. Keys, url and method are written as they are.
     * The page loads with a null base URL, and the submit then moves the WebView to the gateway.
     */
    public void postFormToGateway(WebView web, String url, Collection<Map.Entry<String, String>> params) {
        String method = "post";
        StringBuilder formBuilder = new StringBuilder();
        formBuilder.append("<html><head><meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head>");
        formBuilder.append("<body onload='form1.submit()'>");
        formBuilder.append(String.format("<form id='form1' action='%s' method='%s'>", url, method));
        for (Map.Entry<String, String> param : params) {
            // Escape the value so quotes or markup in it cannot break the form
            String value = param.getValue() == null ? null : TextUtils.htmlEncode(param.getValue());
            formBuilder.append(String.format("<input name='%s' type='hidden' value='%s' />", param.getKey(), value));
        }
        formBuilder.append("</form>Redirecting to payment gateway...</body></html>");
        web.loadDataWithBaseURL(null, formBuilder.toString(), "text/html", "utf-8", null);
    }

    private void loadPaymentPage(){
        // baseUrl already holds the API base joined to the base_url resource (see onCreate), and
        // the gateway's form endpoint is appended here.
        String paymentUrl = baseUrl.concat("/_payment");
        webView.setWebViewClient(new WebViewClient() {
            // if url contains intent:// or upi: then open a upi app form the mobile
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //open the required upi
                if (url.startsWith("intent://") || url.startsWith("upi://")) {
                    openUpiApp(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // Dismisses any progress dialog that is still showing once a page finishes loading,
            // and clears the reference.
            public void onPageFinished(WebView view, String Url) {
                super.onPageFinished(view, Url);

                // Verifies There is a Progress Dialog
                if (progressDialog != null) {
                    // There is a Progress Dialog, make sure it's still
                    // showing
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Clear the Dialog Reference
                        progressDialog = null;
                    }
                }
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler,
                                           SslError error) {
                // Reject pages with certificate errors
                handler.cancel();
            }
        });

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // No cache and a cleared cache, so each checkout loads the gateway pages fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        // JavaScript is needed both for the form's onload submit and for pages to call the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // Remote WebView debugging is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.addJavascriptInterface(new PayuJsBridge(), "PayUMoney");
        // The form is rebuilt from paramMap. key and hash come from fields, and service_provider
        // is added from usePayuPaisa. Each other value is turned into "" when it is null or
        // whitespace only, so no input is left without a value.
        Map<String, String> params = new HashMap<>();
        params.put("key", merchantKey);
        params.put("hash", hash);
        params.put("txnid", isBlank(paramMap.get("txnid")) ? "" : (String) paramMap.get("txnid"));
        if (usePayuPaisa) {
            params.put("service_provider", "payu_paisa");
        }
        params.put("amount", isBlank((String) paramMap.get("amount")) ? "" : (String) paramMap.get("amount"));
        params.put("firstname", isBlank((String) paramMap.get("firstname")) ? "" : (String) paramMap.get("firstname"));
        params.put("email", isBlank((String) paramMap.get("email")) ? "" : (String) paramMap.get("email"));
        params.put("phone", isBlank((String) paramMap.get("phone")) ? "" : (String) paramMap.get("phone"));
        params.put("productinfo", isBlank((String) paramMap.get("productinfo")) ? "" : (String) paramMap.get("productinfo"));
        params.put("surl", isBlank((String) paramMap.get("surl")) ? "" : (String) paramMap.get("surl"));
        params.put("furl", isBlank((String) paramMap.get("furl")) ? "" : (String) paramMap.get("furl"));
        params.put("curl", isBlank((String) paramMap.get("curl")) ? "" : (String) paramMap.get("curl"));
        params.put("udf1", isBlank((String) paramMap.get("udf1")) ? "" : (String) paramMap.get("udf1"));
        params.put("udf2", isBlank((String) paramMap.get("udf2")) ? "" : (String) paramMap.get("udf2"));
        params.put("udf3", isBlank((String) paramMap.get("udf3")) ? "" : (String) paramMap.get("udf3"));
        params.put("udf4", isBlank((String)paramMap.get("udf4")) ? "" : (String) paramMap.get("udf4"));
        postFormToGateway(webView, paymentUrl, params.entrySet());
    }

    /**
     * True for null or for text that is empty after trim, so "  " counts as blank but " a " does
     * not.
     */
    public boolean isBlank(String str) {
        return str == null || str.trim().equals("");
    }

    private class PayuHashTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String status = "false";
            // A placeholder response. If the post throws, this object is still checked below, so
            // no null dereference occurs.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String,String> rparams= new HashMap<>();
            // These values match the paramMap entries, so the hash is requested for the same key,
            // txnid, amount, name, contact, udf and product values that the form later posts.
            rparams.put("key", merchantKey);
            rparams.put("txnid", orderId);
            rparams.put("amount", amountText);
            // Only the text before the first space is sent, so "A B" gives "A". customerName must
            // be non-null here.
            rparams.put("firstname", customerName.split(" ")[0]);
            rparams.put("email", email);
            rparams.put("phone", phone);
            rparams.put("udf1", appLevel.getUdf1Value());
            rparams.put("udf2", orderId);
            rparams.put("udf3", appLevel.getUdf3Value());
            rparams.put("udf4", "WAP");
            rparams.put("productinfo", productInfo);
            try {
                response = ApiClient.post(
                        hashPath,
                        rparams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // Only HTTP 200 counts, and then the whole response body is taken as the hash.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                hash = response.getBody();
                status = "true";

            } else {
                status = "false";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before branching, so it never stays on screen behind the
            // WebView or after finishing.
            if (progressDialog != null) {
                // There is a Progress Dialog, make sure it's still
                // showing
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Clear the Dialog Reference
                    progressDialog = null;
                }
            }
            // With a hash the payment page loads. Otherwise a localised error shows and the screen
            // closes.
            if (result.equals("true")) {
                loadPaymentPage();
            } else {
                Toast.makeText(PayuActivity.this, appLevel.getLocalizedString(
                        R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG).show();
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            // Creates the dialog only when none exists. It cannot be cancelled by back or by
            // touching outside, so the user waits for the hash request.
            if (progressDialog == null) {
            // First Determine if there's already a Progress Dialog
            // running
                progressDialog = new ProgressDialog(PayuActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Set the Dialog Message
                progressDialog.setMessage(appLevel.getLocalizedString(
                        R.string.initiating_payment, "initiating_payment"));
            }
            // Now Show the Progress Dialog
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Targets a specific package when the link mentions one of four UPI app package ids. Otherwise
     * no package is set, and Android picks any handler for the link.
     */
    public void openUpiApp(String upiLink) {

        String upiAppPackageName ="";
        if (upiLink.contains("in.org.npci.upiapp")) {
            upiAppPackageName = "in.org.npci.upiapp";
        }else if(upiLink.contains("com.google.android.apps.nbu.paisa.user")){
            upiAppPackageName = "com.google.android.apps.nbu.paisa.user";
        }else if(upiLink.contains("com.phonepe.app")){
            upiAppPackageName = "com.phonepe.app";
        }else if(upiLink.contains("net.one97.paytm")){
            upiAppPackageName = "net.one97.paytm";
        }

        if(upiLink.startsWith("intent://") && upiLink.indexOf("?") >= 0
                && upiLink.indexOf("&/") > upiLink.indexOf("?")){
            upiLink = upiLink.substring(upiLink.indexOf("?"),upiLink.indexOf("&/"));
            upiLink = "upi://pay"+upiLink;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(upiLink));

            if (!upiAppPackageName.isEmpty()) {
                intent.setPackage(upiAppPackageName);
            }
            // If no installed app can handle the link, startActivity throws, and the catch shows a
            // short toast instead.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Coudln't open", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the confirmation dialog's "yes" button, and the button index is not used.
     */
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Same confirmation as the Paytm screen: "yes" dismisses and finishes, "no" only
        // dismisses, and the dialog cannot be cancelled otherwise.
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
        // The WebView is the whole content view, created in code rather than from a layout.
        webView = new WebView(this);
        setContentView(webView);
        appLevel = ApplicationLevel.getInstance();
        final UserSession session = UserSession.getInstance(this);
        String paymentGateway = "";
        JSONObject pgKeyObj;
        // With server config the gateway name comes from the session's config, and otherwise from
        // a stored string value.
        if (session.hasServerPaymentConfig()) {
            paymentGateway = session.getPaymentGateway();
        } else {
            paymentGateway = session.getString("paymentGateway");
        }
        if (session.hasServerPaymentConfig()) {
            try {
                String countryPG = session.getCountryCode();
                // Country selection follows the same rule as the Paytm screen. "payumoney",
                // compared without case, picks payumoneyKey and the payumoney variant, and any
                // other name picks payubizKey. A JSONException leaves merchantKey as "", with
                // usePayuPaisa still set by whichever branch ran.
                if (session.isCountryPaymentGatewayEnabled() && countryPG != null && !session.getBoolean("checkoutV2", false)) {
                    JSONObject countryPG1 = session.getPaymentGatewayConfig().getJSONObject("countryPG");
                    pgKeyObj = countryPG1.getJSONObject(countryPG);
                } else {
                    pgKeyObj = session.getPaymentGatewayConfig();
                }
                if(paymentGateway.equalsIgnoreCase("payumoney")){
                    usePayuPaisa = true;
                    merchantKey = pgKeyObj.getString("payumoneyKey");
                }else{
                    usePayuPaisa = false;
                    merchantKey = pgKeyObj.getString("payubizKey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without server config usePayuPaisa stays false, so the payubiz hash path and
            // callback URLs are used.
            merchantKey = getResources().getString(R.string.merchant_key);
        }
        if(usePayuPaisa){
            hashPath = "/payum/hash";
        }else{
            hashPath = "/payub/hash";
        }
        baseUrl = getResources().getString(R.string.base_url);
        baseUrl = ApiClient.baseUrl() + baseUrl; // base_url is relative to the api_base_url setting
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        productInfo = intent.getStringExtra("PRODUCT_INFO");
        currencySymbolCode = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        currencySymbol = session.getCurrencySymbol();
        if(currencySymbol.isEmpty()){
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Locale.US keeps "." as the decimal separator, so 99 becomes "99.00", and a missing extra
        // becomes "0.00".
        amountText = df.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        paramMap = new HashMap<>();
        paramMap.put("key", merchantKey);
        paramMap.put("txnid", orderId);
        paramMap.put("amount", amountText);
        paramMap.put("firstname", customerName.split(" ")[0]);
        paramMap.put("email", email);
        paramMap.put("phone", phone);
        paramMap.put("udf1", appLevel.getUdf1Value());
        paramMap.put("udf2", orderId);
        paramMap.put("udf3", appLevel.getUdf3Value());
        paramMap.put("udf4", "WAP");
        // The payumoney variant adds service_provider and uses the payum callback paths. The other
        // variant uses the payub paths. Both are joined to ApiClient.baseUrl().
        if(usePayuPaisa){
            paramMap.put("service_provider", "payu_paisa");
            paramMap.put("surl", ApiClient.baseUrl() + "payum/checkout/final");
            paramMap.put("furl", ApiClient.baseUrl() + "payum/checkout/failure");
            paramMap.put("curl", ApiClient.baseUrl() + "payum/checkout/cancel");
        }else {
            paramMap.put("surl", ApiClient.baseUrl() + "payub/mobile/checkout/final");
            paramMap.put("furl", ApiClient.baseUrl() + "payub/checkout/failure");
            paramMap.put("curl", ApiClient.baseUrl() + "payub/checkout/cancel");
        }
        // Product info is cut to 100 characters before it goes into paramMap and the hash request,
        // so both carry the same shortened text. For example, a 130-character value keeps its
        // first 100.
        if(productInfo.length()>100){
            productInfo = productInfo.substring(0,100);
        }
        paramMap.put("productinfo", productInfo);
        PayuHashTask task = new PayuHashTask();
        // Plain execute runs on AsyncTask's default serial executor, unlike the thread pool used
        // on the Paytm screen.
        task.execute();
    }
}
