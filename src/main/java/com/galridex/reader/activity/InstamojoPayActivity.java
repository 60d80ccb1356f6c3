package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class InstamojoPayActivity extends AppCompatActivity {

    private ApplicationLevel applicationLevel;
    private ProgressBar progressBar;
    private String paymentUrl;
    private WebView webView;
    private String promoCodeId = "";
    private String orderId;
    private String promoCode = "";
    private String email = "";
    private String phoneNumber = "";
    private String userName = "";
    /**
     * Holds the amount with two decimals, so a TOTAL_PAYABLE_AMOUNT of 199.5 becomes "199.50", and
     * a missing extra becomes "0.00".
     */
    private String totalPayable;
    /**
     * Read with a default of 1 and passed on unchanged in the success extras; it is never used for
     * display here.
     */
    private int currencySymbol;
    private String currencyText = "";
    private String itemIds = "";
    /**
     * Becomes true whenever the extra is present, even if its value is false.
     */
    private boolean singleClickCheckout = false;

    /**
     * Needs paymentUrl to be set, so it runs only from onPostExecute after the fetch returned
     * "true".
     */
    private void loadPaymentPage() {
        // Downloads are handed to an ACTION_VIEW intent built from the URL alone, and the other
        // callback arguments are ignored.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> openDownloadUrl(url, userAgent, contentDisposition, mimeType, contentLength));

        this.webView.setWebViewClient(new WebViewClient() {
            // Hides the progress bar that onPreExecute showed.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading these schemes itself, since they
                // are meant for an external app.
                if (url.startsWith("intent://") || url.startsWith("upi://")) {
                    launchUpiIntent(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            // Any SSL error cancels the load, so the page stays blank instead of loading.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });


        this.webView.setVisibility(View.VISIBLE);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setDomStorageEnabled(true);
        // History and cache are cleared before each load, together with LOAD_NO_CACHE, so a stale
        // copy of the payment page is not shown.
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLoadWithOverviewMode(false);

        // Exposes the bridge as window.Instamojo before loadUrl, so the first page can already
        // call cancel, failure, success or successSingleCheckout.
        this.webView.addJavascriptInterface(new PaymentResultBridge(), "Instamojo");
        this.webView.loadUrl(paymentUrl);
    }

    private void finishAfterDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openDownloadUrl(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Chooses a target package. The default package is kept when the URI contains it, one of three
     * other package names is used when the URI contains that name, and otherwise the package is
     * empty, so Android resolves the intent without one.
     */
    public void launchUpiIntent(String upiUri) {
        String pack = "in.org.npci.upiapp";
        if (!upiUri.contains(pack)) {
            if (upiUri.contains("com.google.android.apps.nbu.paisa.user")) {
                //Google Pay
                pack = "com.google.android.apps.nbu.paisa.user";
            } else if (upiUri.contains("com.phonepe.app")) {
                //Phonepe
                pack = "com.phonepe.app";
            } else if (upiUri.contains("net.one97.paytm")) {
                //paytm
                pack = "net.one97.paytm";
            } else {
                pack = "";
            }
        }

        if (upiUri.startsWith("intent://")) {
            int startIndex = upiUri.indexOf("?");
            int endIndex = upiUri.indexOf("&/");
            if (startIndex != -1 && endIndex > startIndex) {
                upiUri = "upi://pay" + upiUri.substring(startIndex, endIndex);
            }
        }


        // If no installed app can handle the intent, startActivity throws. The toast is shown and
        // the payment page stays open.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(upiUri));
            if (!pack.isEmpty()) {
                i.setPackage(pack);
            }
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Coudln't open", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back never steps through the WebView's history. It asks for confirmation in a dialog that
     * cannot be dismissed by tapping outside; the yes button closes the screen and the no button
     * only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label")).setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg")).setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> finishAfterDismiss(dialog, which))
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> dismissDialog(dialog, which))
                .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);
        this.webView = findViewById(R.id.webview);
        this.progressBar = findViewById(R.id.webview_progress_bar);
        applicationLevel = ApplicationLevel.getInstance();

        // getStringExtra returns null for a missing extra, so the field defaults of "" are
        // replaced by null in that case.
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        userName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        totalPayable = new DecimalFormat("0.00")
                .format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        currencySymbol = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT")) {
            singleClickCheckout = true;
        }

        // The currency text from the user session is preferred, and the string resource is used
        // only when it is empty.
        currencyText = UserSession.getInstance(InstamojoPayActivity.this).getCurrencySymbol();

        if (currencyText.isEmpty()) {
            currencyText = getResources().getString(R.string.currency_symbol);
        }

        // The WebView is not set up until this task has finished.
        new FetchPaymentRequestTask().execute();


    }

    /**
     * Methods called by the page's JavaScript through the "Instamojo" interface; cancel and
     * failure just close the screen without reporting anything.
     */
    public class PaymentResultBridge {
        @JavascriptInterface
        public void cancel() {
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }

        @JavascriptInterface
        public void success() {
            // Builds the success message from currencyText and the formatted total, then sends the
            // order, promo and customer details on to PostPaymentActivity.
            String message = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencyText, totalPayable);
            Intent i = new Intent(InstamojoPayActivity.this, PostPaymentActivity.class);
            i.putExtra("ORDER_ID", orderId);
            i.putExtra("RESPONSE", "success");
            i.putExtra("MESSAGE", message);
            i.putExtra("PROMO_CODE", promoCode);
            i.putExtra("PROMO_CODE_ID", promoCodeId);
            // PROMO_DISCOUNT and TOTAL_PAYABLE_AMOUNT are read again as raw doubles from the
            // launching intent, not taken from the formatted totalPayable string.
            i.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
            i.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
            // Joins the currency text and the formatted amount, so "$" and 12.5 give "$12.50".
            i.putExtra("SUB_TOTAL", currencyText + totalPayable);
            i.putExtra("EMAIL_ID", email);
            i.putExtra("NAME", userName);
            i.putExtra("PHONE_NUMBER", phoneNumber);
            i.putExtra("PAYMENT_GATEWAY", "instamojo");
            i.putExtra("CURRENCY_SYMBOL", currencySymbol);
            i.putExtra("ITEM_IDS", itemIds);
            // ITEMS arrives as a Bundle for single-click checkout and as a parcelable list
            // otherwise, so it is read back with the matching getter.
            if (singleClickCheckout) {
                i.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
                i.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
            } else {
                i.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
            }
            startActivity(i);
            finish();
        }

        @JavascriptInterface
        public void successSingleCheckout(String stringUserJson) {

            String message = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencyText, totalPayable);
            Intent i = new Intent(InstamojoPayActivity.this, SingleClickPostPaymentActivity.class);
            i.putExtra("ORDER_ID", orderId);
            i.putExtra("MESSAGE", message);
            i.putExtra("USER_JSON", stringUserJson);
            i.putExtra("SUB_TOTAL", currencyText + totalPayable);
            i.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
            i.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
            startActivity(i);
            finish();
        }
    }

    /**
     * Returns "true", "false" or "400" as a string, and onPostExecute picks the next step from it.
     */
    private class FetchPaymentRequestTask extends AsyncTask<Void, Void, String> {

        /**
         * Filled only for a 400 response and shown as the toast text.
         */
        String errorBody = "";

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            String url;

            // If the request throws, this initial response with an empty body is the one checked
            // below.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            try {
                // The endpoint path contains the orderId taken from the launching intent.
                url = "/instamojo/" + orderId + "/request/get";
                response = ApiClient.get(url, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A 200 response gives "true" only when "success" is true and payment_request.longurl
            // exists. A false flag or a missing key returns "false".
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonResponse = new JSONObject(response.getBody());

                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {
                        JSONObject paymentRequest = jsonResponse.getJSONObject("payment_request");

                        paymentUrl = paymentRequest.getString("longurl");

                        return "true";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return "false";

            } else if (response.getStatusCode() == 400) {
                errorBody = response.getBody();
                return "400";
            }


            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A "400" result with an empty body falls through to the generic error message.
            if (result.equals("true")) {

                loadPaymentPage();
            } else if (result.equals("400") && !errorBody.isEmpty()) {

                Toast.makeText(InstamojoPayActivity.this, errorBody, Toast.LENGTH_LONG).show();
                finish();

            } else {
                Toast.makeText(InstamojoPayActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress bar is visible while
            // the request is in progress.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
