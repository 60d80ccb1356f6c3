/*
 * Runs an order's checkout inside a WebView by loading an inline HTML page that renders the PayPal
 * checkout button. The page's `payment` callback asks the backend to start a payment for
 * `orderId`. Its `onAuthorize` callback asks the backend to execute that payment and then calls
 * the `PayPal` JavaScript bridge. The bridge's `success()` calls `completePayment`, which posts
 * the order to the final endpoint off the UI thread. On HTTP 200 it hands the order details to
 * `PostPaymentActivity`; otherwise it shows a toast. `onCreate` must fill every field before
 * `loadPayPalPage` runs, because the HTML string copies those values in when it is built.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import network.ApiClient;
import network.ApiResponse;

public class PayPalActivity extends AppCompatActivity {

    /**
     * Payment related parameters
     */
    private String promoCodeId = "";
    private String promoCode = "";
    private String itemIds = "";
    private String currencySymbol = "";


    private String email = "";
    private String name = "";
    private String phone = "";
    private String orderId;
    private String totalFormatted;
    private int currencySymbolId;
    private WebView webView;
    private ApplicationLevel applicationLevel;

    /**
     * Called from the bridge once the page's execute request resolves; the final backend
     * confirmation runs in an AsyncTask so the network call stays off the UI thread.
     */
    private void completePayment()
    {
        AsyncTask<Void, Void, String> postExecuteTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {

                // Starts from a placeholder response so that if the post throws, the status check
                // below still has an object to read; only status 200 counts as success.
                ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
                Map<String, String> apiParams = new HashMap<String, String>();
                apiParams.put("orderId", orderId);

                try {
                    apiResponse = ApiClient.post("paypal/checkout/final", apiParams);

                } catch (IOException e) {
                    e.printStackTrace();
                }


                // The outcome travels to onPostExecute as the string "true" or "false", so the
                // check there must match these exact spellings.
                if (apiResponse.getStatusCode() == 200) {
                    return "true";
                }
                else {
                    return "false";
                }

            }

            @Override
            protected void onPostExecute(String s) {

                super.onPostExecute(s);

                // PROMO_DISCOUNT, TOTAL_PAYABLE_AMOUNT and ITEMS are read straight from the
                // launching intent rather than from fields. SUB_TOTAL joins the symbol and the
                // two-decimal total, for example "$" + "12.50" gives "$12.50".
                if (s.equals("true")) {
                    String successMessage = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalFormatted);
                    Intent postPaymentIntent = new Intent(PayPalActivity.this, PostPaymentActivity.class);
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
                    postPaymentIntent.putExtra("PAYMENT_GATEWAY", "paypal");
                    postPaymentIntent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
                    postPaymentIntent.putExtra("ITEM_IDS", itemIds);
                    postPaymentIntent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));

                    startActivity(postPaymentIntent);
                    // Finishing removes the checkout page, so going back from the result screen
                    // does not return here.
                    PayPalActivity.this.finish();
                }
                else {
                    // On failure the activity stays open with the payment page still loaded, so
                    // the user sees only the toast.
                    Toast.makeText(PayPalActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }

            }
        };

        postExecuteTask.execute();

    }

    public class PayPalBridge {
        @JavascriptInterface
        public void success()
        {
            completePayment();
        }
    }


    public void loadPayPalPage() {
        // Values are concatenated in at build time, so `orderId` and the session's user id, auth
        // token and org id must already be set. The `payment` callback posts to baseUrl +
        // "paypal/<orderId>/payment/init" and returns `res.id` as the payment id. `onAuthorize`
        // posts `paymentID` and `payerID` to the execute endpoint and then calls PayPal.success().
        String data = "<script src=\"https://www.paypalobjects.com/api/checkout.js\"></script>\n" +
                "<div id=\"paypal-button\" style=\"margin-top: 50px;\"></div>\n" +
                "<script>\n" +
                "  paypal.Button.render({\n" +
                "    env: 'production',\n" +
                "    style: {\n" +
                "        color: 'gold',   // 'gold, 'blue', 'silver', 'black'\n" +
                "        size:  'large', // 'medium', 'small', 'large', 'responsive'\n" +
                "        shape: 'rect'    // 'rect', 'pill'\n" +
                "      },\n" +
                "    payment: function(data, actions) {\n" +
                "      return actions.request.post('" + ApiClient.baseUrl() + "paypal/" + orderId + "/payment/init', " +
                "{userId: '" + applicationLevel.getUserId() + "', " +
                "authToken: '" + applicationLevel.getAuthToken() + "', " +
                "orgId: '" + applicationLevel.getOrgId() + "', " +
                "mobile: 'mobile'" +
                "})" +
                "        .then(function(res) {\n" +
                "          return res.id;\n" +
                "        });\n" +
                "    },\n" +
                "    onAuthorize: function(data, actions) {\n" +
                "      return actions.request.post('" + ApiClient.baseUrl() + "paypal/payment/execute', {" +
                "userId: '" + applicationLevel.getUserId() + "', " +
                "authToken: '" + applicationLevel.getAuthToken() + "', " +
                "orgId: '" + applicationLevel.getOrgId() + "', " +
                "mobile: 'mobile'," +
                "        paymentId: data.paymentID,\n" +
                "        payerId:   data.payerID\n" +
                "      })\n" +
                "        .then(function(res) {\n" +
                "          PayPal.success();" +
                "        });\n" +
                "    }\n" +
                "  }, '#paypal-button');\n" +
                "</script>";

        // Every navigation is loaded inside the same WebView instead of an external browser. Load
        // errors are ignored, and any SSL error cancels the request rather than proceeding.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // The checkout script opens a separate window. Each request creates a child WebView nested
        // in the main one and hands it back through WebViewTransport. `sendToTarget` completes
        // that handshake, and returning true tells the WebView the window now exists.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView innerWebView = new WebView(PayPalActivity.this);
                innerWebView.getSettings().setJavaScriptEnabled(true);
                innerWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                innerWebView.getSettings().setSupportMultipleWindows(true);
                view.addView(innerWebView);
                ((WebView.WebViewTransport)resultMsg.obj).setWebView(innerWebView);
                resultMsg.sendToTarget();

                innerWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                return true;
            }
        });

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        // Blocks http resources on the https page, so every script and request the button needs
        // must come over https.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Registered before the page loads so that the `PayPal` object exists when onAuthorize
        // calls `success()`.
        webView.addJavascriptInterface(new PayPalActivity.PayPalBridge(), "PayPal");
        // The API base URL becomes the page's origin, which the inline script uses when it posts
        // to the backend endpoints above.
        webView.loadDataWithBaseURL(ApiClient.baseUrl(), data, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {

        // Back never closes the checkout directly. The dialog cannot be dismissed by tapping
        // outside; "yes" finishes the activity and "no" just closes the dialog, leaving the
        // payment page in place.
        new AlertDialog.Builder(PayPalActivity.this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> {
                    dialog.dismiss();
                    PayPalActivity.this.finish();
                })
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal);
        //Get ApplicationLevel instance
        applicationLevel = ApplicationLevel.getInstance();
        webView = findViewById(R.id.webview);
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        // Defaults to 1 when the caller passes no currency id.
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        currencySymbol = UserSession.getInstance(this).getCurrencySymbol();
        // An empty session symbol falls back to the app's default currency symbol resource.
        if(currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        orderId = intent.getStringExtra("ORDER_ID");

        // Always two decimals, for example 12.5 becomes "12.50" and a missing amount becomes
        // "0.00".
        totalFormatted = new DecimalFormat("0.00").format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0f));

        // Must come after all fields are read, because the page HTML embeds orderId and session
        // values as soon as it is built.
        loadPayPalPage();
    }
}
