/*
 * Runs a payment checkout for one order inside a WebView. onCreate reads the buyer, promo, amount
 * and item details from the launching intent. It then starts CheckoutRequestTask, which asks the
 * backend for a checkout URL keyed by orderId and stores it in checkoutUrl, and on success
 * loadCheckoutPage opens that URL. A navigation to this order's final path is handed to
 * CheckoutVerifyTask, which opens PostPaymentActivity if the backend answers "true"; a cancel path
 * or any failure shows a toast and finishes. onCreate must fill the shared fields before either
 * task runs, because the tasks and the success screen read them.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class ShurjoPayActivity extends AppCompatActivity {

    private String orderId;
    private String email = "";
    private String phone = "";
    private String name = "";
    /**
     * Holds the currency symbol from the session, or the bundled resource when that is empty, and
     * not an amount; it is used as the prefix of formattedAmount.
     */
    private String subTotal = "";
    /**
     * The total payable, always written with two decimals; it is used in the success message and
     * in the SUB_TOTAL extra.
     */
    private String formattedAmount;
    private String promoCode = "";
    private String promoCodeId = "";
    private String itemIds = "";
    /**
     * Written by CheckoutRequestTask on its background thread. It is read by loadCheckoutPage only
     * after onPostExecute has seen "true", so it is never loaded while still null.
     */
    private String checkoutUrl;
    private int currencySymbolId;

    private ProgressBar progressBar;
    private WebView webView;
    private ApplicationLevel applicationLevel;

    @Override
    public void onBackPressed() {
        // Back does not leave at once: the dialog cannot be dismissed by tapping outside it. "Yes"
        // finishes the activity and abandons the payment page, while "No" only closes the dialog
        // and leaves the WebView as it was.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> onCancelConfirmed(dialog, which))
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> dismissDialog(dialog, which));
        alertDialog.show();
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        applicationLevel = ApplicationLevel.getInstance();

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");

        double totalAmount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0);
        // The "0.00" pattern always gives two fraction digits and keeps a leading zero: 1234.5
        // becomes "1234.50", 0.5 becomes "0.50", and a missing extra (0.0) becomes "0.00".
        formattedAmount = new DecimalFormat("0.00").format(totalAmount);

        // Defaults to 1 when the extra is absent; the value is not used here except to pass it on
        // unchanged to PostPaymentActivity.
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        // Fetch currency symbol, falling back to the bundled default
        UserSession session = UserSession.getInstance(this);
        subTotal = session.getCurrencySymbol();
        // Calling isEmpty requires getCurrencySymbol to return a non-null string; an empty string
        // selects the bundled symbol.
        if (subTotal.isEmpty()) {
            subTotal = getResources().getString(R.string.currency_symbol);
        }

        // Started last, after every field is read, because the page cannot load until this task
        // has set checkoutUrl.
        new CheckoutRequestTask().execute();
    }

    private void loadCheckoutPage() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match is a substring test on the order-specific path. The final URL is not
                // shown in the WebView; it is passed to the verify task, which requests it through
                // ApiClient. Returning true stops the WebView's own navigation.
                if (url.contains("shurjopay/" + orderId + "/checkout/final")) {
                    webView.setVisibility(View.GONE);
                    // Runs on the thread-pool executor so it does not queue behind other
                    // AsyncTasks on the default serial executor.
                    new CheckoutVerifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    return true;
                }
                if (url.contains("shurjopay/" + orderId + "/checkout/cancel")) {
                    webView.setVisibility(View.GONE);
                    Toast.makeText(ShurjoPayActivity.this,
                            applicationLevel.getLocalizedString(R.string.transaction_cancelled, "transaction_cancelled"),
                            Toast.LENGTH_LONG).show();
                    finish();
                    return true;
                }
                // All other URLs get the default WebViewClient handling and load normally.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner after every finished page, including the first one loaded by
                // loadUrl.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // do nothing
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView refuse any page with a certificate error; the page
                // stays blank, and no message is shown because the error callback above is empty.
                handler.cancel();
            }
        });

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // No cache, together with clearHistory and clearCache below, means each checkout starts
        // from a fresh copy and the back history holds no earlier pages.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.loadUrl(checkoutUrl);
    }

    /**
     * Reports its outcome as a string code ("true", "400" or "false") that onPostExecute turns
     * into loading the page, or a toast and finishing.
     */
    private class CheckoutRequestTask extends AsyncTask<Void, Void, String> {
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            // If the GET throws, this default response stays in place and its status code decides
            // the branch below.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            try {
                apiResponse = ApiClient.get("/shurjopay/" + orderId + "/request/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject responseJson = new JSONObject(apiResponse.getBody());
                    // A 200 response whose JSON lacks checkout_url, or that does not parse, ends
                    // with "false".
                    if (responseJson.has("checkout_url")) {
                        checkoutUrl = responseJson.getString("checkout_url");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "false";
            } else if (apiResponse.getStatusCode() == 400) {
                // The raw body of a 400 response is shown verbatim as the toast text.
                errorMessage = apiResponse.getBody();
                return "400";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                loadCheckoutPage();
            } else if (result.equals("400") && !errorMessage.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ShurjoPayActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ShurjoPayActivity.this,
                        applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private class CheckoutVerifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // This is the full URL intercepted from the WebView, passed straight to ApiClient.get.
            String verifyUrl = strings[0];
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> params = new HashMap<>();

            try {
                apiResponse = ApiClient.get(verifyUrl, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject responseJson = new JSONObject(apiResponse.getBody());
                    // The "response" field must be the string "true". If the field is missing,
                    // getString throws and the result is "false".
                    String responseStatus = responseJson.getString("response");
                    if (responseStatus.equals("true")) {
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Any non-200 status, parse error or other value of "response" leads here.
            return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinner is hidden in both outcomes because the WebView has already been hidden.
            progressBar.setVisibility(View.GONE);
            if (s.equals("true")) {
                openSuccessScreen();
            } else {
                Toast.makeText(ShurjoPayActivity.this,
                        applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void openSuccessScreen() {
        // The message is filled with the symbol and amount, for example "$" and "1234.50".
        String message = applicationLevel.getFormattedString(R.string.payment_success_msg,
                "payment_success_msg", subTotal, formattedAmount);

        Intent intent = new Intent(ShurjoPayActivity.this, PostPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("RESPONSE", "success");
        intent.putExtra("MESSAGE", message);
        intent.putExtra("PROMO_CODE", promoCode);
        intent.putExtra("PROMO_CODE_ID", promoCodeId);
        // These two doubles are re-read raw from the launching intent, with 0.0 when absent,
        // rather than taken from formattedAmount.
        intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        // For example, "$" + "1234.50" gives "$1234.50".
        intent.putExtra("SUB_TOTAL", subTotal + formattedAmount);
        intent.putExtra("EMAIL_ID", email);
        intent.putExtra("NAME", name);
        intent.putExtra("PHONE_NUMBER", phone);
        intent.putExtra("PAYMENT_GATEWAY", "shurjopay");
        intent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
        intent.putExtra("ITEM_IDS", itemIds);
        intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
        startActivity(intent);
        // Finishing here means Back from PostPaymentActivity does not return to the checkout page.
        finish();
    }
}
