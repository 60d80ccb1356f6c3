/*
 * Runs a Cashfree checkout inside a WebView. onCreate reads order, buyer and amount details from
 * the launching intent, then either loads the payment link it was given or first fetches one from
 * the checkout init endpoint in InitCheckoutTask. The WebView client watches for this order's
 * final checkout URL, hides the page and hands that URL to VerifyOrderTask. On success,
 * openPostPayment routes to a post-payment screen chosen by login state, the live-session flag and
 * the checkoutV2 preference. Page script reaches the activity through a JsBridge registered as
 * "Android", which lists and launches UPI apps and toggles the back-press confirmation; returning
 * from a UPI app asks the page to show its verify UI.
 */
package com.galridex.reader.activity;

import common.AnalyticsTracker;
import utils.AppUtils;
import common.ExtraKeys;
import common.JsBridge;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.galridex.reader.home.livesessions.LiveSessionsPostPaymentActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class CashfreeActivity extends AppCompatActivity implements JsBridge.PaymentCallbacks {

    private WebView webView;
    private ProgressBar progressBar;
    private ApplicationLevel applicationLevel;
    private String orderId;
    private String country;

    private String promoCodeId = "";
    private String promoCode = "";
    private String email = "";
    private String phone = "";
    private String name = "";
    private String paymentLink;
    private UserSession preferences;
    private String currencySymbol = "";
    private int currencySymbolId;
    private String itemIds = "";
    private boolean singleClickCheckout = false;
    /**
     * Total payable plus gateway charges with two decimals; used in the success message, in
     * SUB_TOTAL and in the failure analytics event.
     */
    private String formattedAmount;

    private boolean liveSession = false;
    private Subscription subscription;
    /**
     * Gateway charges added on top of TOTAL_PAYABLE_AMOUNT; stays 0 unless the intent carries
     * PG_CHARGES.
     */
    private double pgCharges = 0.0d;

    /**
     * Order JSON from the verify response. It is filled only for users who are not logged in and
     * is forwarded only by the guest post-payment branches.
     */
    private String userJson = "";
    /**
     * When true, back opens a cancel-transaction dialog; page script can change it through
     * setBackPressConfirm.
     */
    private boolean backPressConfirm = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        applicationLevel = ApplicationLevel.getInstance();

        Intent intent = getIntent();
        paymentLink = intent.getStringExtra("payment_link");
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        // The CURRENCY_SYMBOL key is read here as an int with default 1 and again below as a
        // string; a Bundle returns the value only for the type it was stored as, and the other
        // read gets its default.
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL");
        liveSession = intent.getBooleanExtra("is_live_session", false);
        subscription = intent.getParcelableExtra(ExtraKeys.INSTANCE.getSubscriptionKey());
        // Only the presence of this extra matters, not its value.
        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT")) {
            singleClickCheckout = true;
        }

        if (intent.hasExtra("PG_CHARGES")) {
            pgCharges = intent.getDoubleExtra("PG_CHARGES", 0.00d);
        }
        DecimalFormat amountfFormatter = new DecimalFormat("0.00");
        // Example: TOTAL_PAYABLE_AMOUNT 499.5 with PG_CHARGES 10 gives "509.50". The "0.00"
        // pattern keeps one integer digit, so 0.5 formats as "0.50" and 0 as "0.00".
        formattedAmount = amountfFormatter.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.00d) + pgCharges);
        preferences = UserSession.getInstance(this);

        // Fallback order for the symbol: the intent, then the stored session value, then the app's
        // string resource.
        if (currencySymbol == null || currencySymbol.isEmpty()) {
            currencySymbol = preferences.getCurrencySymbol();
            if (currencySymbol.isEmpty()) {
                currencySymbol = getResources().getString(R.string.currency_symbol);
            }
        }

        // country stays null when the session has none, and VerifyOrderTask then leaves the
        // country parameter out.
        if (preferences.hasCountry()) {
            country = preferences.getCountry();
        }

        // setupWebView needs paymentLink, so without a link from the caller it runs only after
        // InitCheckoutTask has fetched one.
        if (TextUtils.isEmpty(paymentLink)) {
            new InitCheckoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setupWebView();
        }
    }

    /**
     * Fetches the payment link for orderId off the main thread and stores it in paymentLink. The
     * result is the string "true" or "false", which onPostExecute compares.
     */
    private class InitCheckoutTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> queryParams = new HashMap<>();
            // Starts from a default response so that a thrown request still reaches the status
            // check below with a non-null object and ends as "false".
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            queryParams.put("apiVersion", "2");
            try {
                response = ApiClient.get("/cashfree/" + orderId + "/checkout/init", queryParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // A non-200 status, a body without payment_link or a body that is not JSON all give
            // "false".
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonResponse = new JSONObject(response.getBody());
                    if (jsonResponse.has("payment_link")) {
                        // Written on the background thread; setupWebView reads it later on the
                        // main thread from onPostExecute.
                        paymentLink = jsonResponse.getString("payment_link");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                setupWebView();
            } else {
                // On failure, the failure is reported to analytics, a generic error is shown and
                // checkout closes before the WebView is ever set up.
                reportPaymentFailure();
                Toast.makeText(CashfreeActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Sends a payment-failure analytics event with formattedAmount, the subscription and the item,
     * coupon, price, discount and source extras from the launching intent. Missing extras become
     * null, 0.0 or false. In this activity it is called only when the checkout init fails.
     */
    private void reportPaymentFailure() {
        AnalyticsTracker.INSTANCE.trackPaymentFailure(null, applicationLevel.getUserSession().getAuthToken(),
                formattedAmount, null, null, false, subscription, getIntent().getStringExtra(ExtraKeys.INSTANCE.getItemIdKey()),
                getIntent().getStringExtra(ExtraKeys.INSTANCE.getItemTitleKey()), getIntent().getStringExtra(ExtraKeys.INSTANCE.getItemTypeKey()),
                getIntent().getStringExtra(ExtraKeys.INSTANCE.getCouponCodeKey()),getIntent().getDoubleExtra(ExtraKeys.INSTANCE.getItemPriceKey(),0.0),
                getIntent().getDoubleExtra(ExtraKeys.INSTANCE.getDiscountKey(),0.0), getIntent().getBooleanExtra(ExtraKeys.INSTANCE.getIsFreeKey(),false),
                getIntent().getBooleanExtra(ExtraKeys.INSTANCE.getIsBundleKey(),false), getIntent().getStringExtra(ExtraKeys.INSTANCE.getSourceKey()));
    }

    /**
     * Configures the WebView and loads paymentLink, so paymentLink must already be set when this
     * runs.
     */
    private void setupWebView() {
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // Clearing history and cache, together with LOAD_NO_CACHE, makes the checkout pages load
        // from the network rather than from a stored copy.
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // Multiple-window support, with automatic window opening, lets page script open popups;
        // onCreateWindow below supplies the WebView for them.
        webView.getSettings().setSupportMultipleWindows(true);
        // Downloads are not handled in the WebView; the URL is passed to openDownloadUrl.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                openDownloadUrl(url, userAgent, contentDisposition, mimetype, contentLength));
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
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner that either background task may have shown whenever a page
                // finishes loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The final checkout URL is verified in the background instead of being loaded
                if (url.contains("cashfree/" + orderId + "/checkout/final?order_id=" + orderId)) {
                    // The match is a substring test. For example, with orderId A1, any URL
                    // containing cashfree/A1/checkout/final?order_id=A1 is intercepted, and the
                    // whole URL is passed as the request path for verification.
                    webView.setVisibility(View.GONE);
                    new VerifyOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    // Returning true stops the WebView from loading the final URL itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Builds a child WebView for the popup and attaches it inside the current view. It
                // is handed back through the WebViewTransport, and sendToTarget must follow
                // setWebView so the page's new window binds to this view.
                final WebView newWebView = new WebView(CashfreeActivity.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                newWebView.getSettings().setSupportMultipleWindows(true);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation inside the popup loads in the popup itself rather than
                        // leaving the app.
                        view.loadUrl(url);
                        return true;
                    }
                });
                return true;
            }
        });
        // JsBridge is built with this activity, which implements its PaymentCallbacks, and is
        // exposed to page script as window.Android before the page loads.
        JsBridge bridge = new JsBridge(this);
        webView.addJavascriptInterface(bridge, "Android");
        webView.loadUrl(paymentLink);
    }

    /**
     * Requests the intercepted final URL, adding country when it is known. A 200 response whose
     * "response" field is the string "true" counts as a paid order.
     */
    private class VerifyOrderTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> queryParams = new HashMap<>();
            if (country != null) {
                queryParams.put("country", country);
            }
            try {
                response = ApiClient.get(params[0], queryParams);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonResponse = new JSONObject(response.getBody());
                    // A missing "response" or "order" field throws JSONException and ends as
                    // "false".
                    if (jsonResponse.getString("response").equals("true")) {
                        // Only guests keep the order JSON; the logged-in branches of
                        // openPostPayment never read userJson.
                        if (!preferences.isLoggedIn()) {
                            userJson = jsonResponse.getJSONObject("order").toString();
                        }
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Any failure shows a generic error and closes checkout without reporting to
            // analytics.
            if (result.equals("true")) {
                openPostPayment();
            } else {
                Toast.makeText(CashfreeActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Chooses the next screen by login state first, then the live-session flag, then the
     * checkoutV2 preference, and finishes this activity in every branch.
     */
    private void openPostPayment() {
        Intent intent = null;
        if (preferences.isLoggedIn()) {
            if (!liveSession) {

                String paymentSuccessMsg = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);
                if (preferences.getBoolean("checkoutV2", false)) {
                    intent = new Intent(this, CheckoutV2PostPaymentActivity.class);
                } else {
                    intent = new Intent(this, PostPaymentActivity.class);
                }
                intent.putExtra("ORDER_ID", orderId);
                if (subscription != null) {
                    intent.putExtra(ExtraKeys.INSTANCE.getIsSubscriptionKey(), true);
                    intent.putExtra(ExtraKeys.INSTANCE.getSubscriptionKey(), subscription);
                }
                intent.putExtra("RESPONSE", "success");
                // All launching extras are copied at this point. A same-named caller extra
                // overwrites the keys set above, such as ORDER_ID, RESPONSE and the subscription
                // keys, while the keys set below override the caller's values.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("MESSAGE", paymentSuccessMsg);
                intent.putExtra("PROMO_CODE", promoCode);
                intent.putExtra("PROMO_CODE_ID", promoCodeId);
                intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.00d));
                intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.00));
                intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
                intent.putExtra("EMAIL_ID", email);
                intent.putExtra("NAME", name);
                intent.putExtra("PHONE_NUMBER", phone);
                intent.putExtra("PAYMENT_GATEWAY", "cashfree");
                // Replaces any CURRENCY_SYMBOL copied from the caller with the int id read in
                // onCreate.
                intent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
                intent.putExtra("ITEM_IDS", itemIds);

                // The single-click flow passes ITEMS as a Bundle, while the regular flow passes it
                // as a parcelable ArrayList.
                if (singleClickCheckout) {
                    intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
                    intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                } else {
                    intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
                }
                startActivity(intent);
            } else {
                intent = new Intent(this, LiveSessionsLandingPageActivity.class);
                // CLEAR_TOP removes any activities above an existing landing-page instance in the
                // task, so this screen does not sit under it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ITEM_ID", getIntent().getStringExtra("ITEM_ID"));
                intent.putExtra("show_bottom_sheet", true);
                intent.putExtra("ORDER_ID", orderId);
                startActivity(intent);
            }
        } else {
            if (!liveSession) {
                if (preferences.getBoolean("checkoutV2", false)) {
                    String paymentSuccessMsg = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);
                    intent = new Intent(CashfreeActivity.this, CheckoutV2PostPaymentActivity.class);
                    intent.putExtra("ORDER_ID", orderId);
                    intent.putExtra("MESSAGE", paymentSuccessMsg);
                    intent.putExtra("USER_JSON", userJson);
                    // Caller extras copied here can overwrite ORDER_ID, MESSAGE and USER_JSON set
                    // just above; SUB_TOTAL, TOTAL_PAYABLE_AMOUNT and ITEMS are set afterwards and
                    // win.
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
                    intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.00d));
                    intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                    startActivity(intent);
                } else {
                    String paymentSuccessMsg = applicationLevel.getFormattedString(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);
                    intent = new Intent(CashfreeActivity.this, SingleClickPostPaymentActivity.class);
                    intent.putExtra("ORDER_ID", orderId);
                    intent.putExtra("MESSAGE", paymentSuccessMsg);
                    intent.putExtra("USER_JSON", userJson);
                    // Same ordering as the checkoutV2 guest branch: copied caller extras can
                    // replace ORDER_ID, MESSAGE and USER_JSON, but not the three keys set after.
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
                    intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.00d));
                    intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                    startActivity(intent);
                }
            } else {
                intent = new Intent(this, LiveSessionsPostPaymentActivity.class);
                intent.putExtra("ITEM_ID", getIntent().getStringExtra("ITEM_ID"));
                intent.putExtra("USER_JSON", userJson);
                intent.putExtra("ORDER_ID", orderId);
                startActivity(intent);
            }
        }
        // Finishing here keeps back from returning to the payment page after a verified order.
        finish();
    }

    @Override
    public List<ResolveInfo> queryUpiApps(String url) {
        List<ResolveInfo> upiAppList = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        if (resolveInfoList != null)
            upiAppList = new ArrayList<>(resolveInfoList);
        return upiAppList;
    }

    @Override
    public String getAppLabel(ApplicationInfo applicationInfo) {
        PackageManager pm = getPackageManager();
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    @Override
    public void openUpiApp(String packageName, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        runOnUiThread(() -> launchUpiApp(packageName, intent));
    }

    private void launchUpiApp(String packageName, Intent intent) {
        // The "others" option lets the user pick any app on the device
        // to process the UPI request
        if ("others.upiapp".equals(packageName)) {
            // The request code is the one onActivityResult checks to trigger verification.
            startActivityForResult(Intent.createChooser(intent, "Pay with"), 9901);
        } else {
            intent.setPackage(packageName);
            startActivityForResult(intent, 9901);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9901) {
            // Any return from the UPI app, whatever its resultCode, asks the page to run
            // window.showVerifyUI; the JavaScript result is discarded.
            webView.evaluateJavascript("window.showVerifyUI()", CashfreeActivity::ignoreResult);
        }
    }

    /**
     * Callback for evaluateJavascript that discards the returned value.
     */
    private static void ignoreResult(String result) {
        // Do nothing
    }

    /**
     * Only the URL is used. It opens in whichever app handles ACTION_VIEW, and the other download
     * details are ignored.
     */
    private void openDownloadUrl(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Lets page script turn the cancel confirmation on or off.
     */
    @Override
    public void setBackPressConfirm(Boolean backPressConfirm) {
        this.backPressConfirm = backPressConfirm;
    }

    @Override
    public void onBackPressed() {
        // When backPressConfirm is false, back skips the dialog and goes straight to
        // super.onBackPressed.
        if (backPressConfirm) {
            new AlertDialog.Builder(this)
                    .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                    .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                    .setCancelable(false)
                    .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> onCancelConfirmed(dialog, which))
                    .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> onDismissDialog(dialog, which))
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirming the cancel closes checkout without verifying the order or reporting to analytics.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private static void onDismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
