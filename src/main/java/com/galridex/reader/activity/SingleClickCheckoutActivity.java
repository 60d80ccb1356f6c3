/*
 * Buys a single item without a cart. onCreate reads the item from the "ITEM" extra, creates a
 * fresh order id, takes the session's default gateway, logs checkout analytics, and gathers user
 * details when logged in. It then starts PreTransactionTask, which builds a transaction JSON and
 * posts it to /pretransactions; for a package, the JSON is first expanded with its books and
 * assessments, or its courses, fetched from the backend. On a 200 response, startPaymentGateway
 * maps the gateway name to an activity and launches it with the order extras. Every path ends in
 * finish, except an unsupported gateway, which leaves an alert on screen.
 */
package com.galridex.reader.activity;

import common.AnalyticsTracker;
import utils.AppUtils;
import utils.FirebaseEventLogger;
import utils.UserSession;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.ShoppingCartOrderEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class SingleClickCheckoutActivity extends AppCompatActivity {

    private String productInfoJson;
    private String orderId;
    private ApplicationLevel applicationLevel;
    private String paymentGateway;
    private String itemId;
    private String itemType;
    /**
     * Replaced in onCreate by the parsed item subtotal; it is sent as TXNAMOUNT and
     * TOTAL_PAYABLE_AMOUNT.
     */
    private Double totalAmount = 0.0;
    private String userName = "";
    private String userPhone = "";
    private String userEmail = "";
    private UserSession userSession;
    private String gstState = "";
    private String currencySymbol = "";
    private String currencyCode;
    private String countryCode;
    /**
     * One bundle describing the single item, used in the analytics events and passed to the
     * gateway activity as the ITEMS extra.
     */
    private Bundle itemsBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        // Setting FLAG_SECURE before setContentView blocks screenshots and recent-apps previews of
        // this screen.
        if (applicationLevel.isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_single_click_checkout);

        userSession = UserSession.getInstance(this);
        // A new id is made on each launch. The same id goes to /pretransactions and to the gateway
        // activity, so both refer to one order.
        orderId = AppUtils.generateOrderId();
        paymentGateway = userSession.getPaymentGateway();

        // The "ITEM" extra must be present; if it is null, the following getItemJsonObject call
        // throws.
        ShoppingCartOrderEntity item = (ShoppingCartOrderEntity) getIntent().getSerializableExtra("ITEM");
        productInfoJson = item.getItemJsonObject();
        itemId = item.getItemId();
        itemType = item.getItemType();
        currencySymbol = userSession.getCurrencySymbol();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        currencyCode = userSession.getCurrencyCode();
        // item.getSubTotal() must parse as a double, or Double.parseDouble throws here during
        // onCreate.
        totalAmount = Double.parseDouble(item.getSubTotal());

        itemsBundle = new Bundle();
        itemsBundle.putString("currency", currencyCode);
        itemsBundle.putInt("quantity", 1);
        itemsBundle.putString("item_id", item.getItemId());
        itemsBundle.putString("item_name", item.getItemName());
        itemsBundle.putString("item_category", item.getCategory());
        // Quantity is fixed at 1, so the price equals the whole total.
        itemsBundle.putDouble("price", totalAmount);

        JSONArray itemsJsonArray = new JSONArray();
        JSONObject itemJson = null;
        try {
            itemJson = new JSONObject();
            itemJson.put("courseId", item.getItemId());
            itemJson.put("courseName", item.getItemName());
            itemJson.put("value", item.getSubTotal());
            itemJson.put("discount", AppUtils.calculateDiscount(item.getMrp(), item.getSubTotal()));
            // Any item type containing "package" is labelled "package"; every other type is
            // labelled "course".
            itemJson.put("type", item.getItemType().contains("package") ? "package" : "course");
            itemsJsonArray.put(itemJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The purchase is logged here, when checkout begins, before any payment has happened.
        Bundle[] items = {itemsBundle};
        AnalyticsTracker.INSTANCE.logPurchase(items, currencyCode,
                String.valueOf(totalAmount), null, null,
                AnalyticsTracker.Session.INSTANCE.getSessionId());

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("currency", currencyCode);
        analyticsBundle.putParcelableArray("items", new Bundle[]{itemsBundle});
        analyticsBundle.putDouble("value", totalAmount);
        FirebaseEventLogger.logEvent(this, analyticsBundle, "begin_checkout");
        // The same bundle is logged under two event names, both at the start of checkout.
        FirebaseEventLogger.logEvent(this, analyticsBundle, "add_payment_info");

        // Segment events are sent only when analytics is enabled: begin_checkout gets the single
        // item's JSON text, and purchase_initiated gets the one-element array.
        if (applicationLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("begin_checkout", new Properties()
                    .putValue("items", itemJson.toString())
                    .putValue("utmSource", ""));
            Analytics.with(this).track("purchase_initiated", new Properties()
                    .putValue("items", itemsJsonArray)
                    .putValue("paymentMethod", "Payment Gateway"));
        }

        // The user fields stay "" when logged out or when the user JSON fails to parse; gstState
        // also stays "" when the key is absent.
        if (userSession.isLoggedIn()) {
            try {
                JSONObject userJson = new JSONObject(userSession.getUserJson());
                if (userJson.has("gstState")) {
                    gstState = userJson.getString("gstState");
                }
                userName = userSession.getUserDetail("fname");
                userPhone = userSession.getUserDetail("phone");
                userEmail = userSession.getEmail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without a country, countryCode stays null; it is then left out of the request body and
        // of the CcAvenue extra.
        if (userSession.hasCountry()) {
            countryCode = userSession.getCountryCode();
        }

        new PreTransactionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class PreTransactionTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute; it stays null if an exception occurs
         * before buildProductTitle runs.
         */
        String productTitle;
        /**
         * Reused for each request in turn: the package lookups first, then the /pretransactions
         * post.
         */
        ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);

        @Override
        protected String doInBackground(Void... voids) {
            JSONObject requestBody = new JSONObject();
            Map<String, String> params = new HashMap<>();
            JSONArray itemsJsonArray = new JSONArray();

            try {
                // Without product JSON, the task stops before any network call, and onPostExecute
                // then finishes the activity.
                if (productInfoJson == null || productInfoJson.isEmpty()) {
                    return "false";
                }

                if (itemType.contains("package")) {
                    JSONObject itemJson;
                    // A non-course-based session attaches the package's books and assessments; a
                    // course-based one attaches its courses. Both are added to a new JSONObject
                    // parsed from productInfoJson.
                    if (!userSession.isCourseBased()) {
                        apiResponse = ApiClient.get("/packages/" + itemId + "/books", params);
                        // A 200 response whose body is one of these two session strings is also
                        // treated as failure.
                        if (apiResponse.getStatusCode() != 200
                                || apiResponse.getBody().equals("Session time out")
                                || apiResponse.getBody().equals("Auth token do not match")) {
                            return "false";
                        }
                        JSONObject bookResponse = new JSONObject(apiResponse.getBody());
                        JSONArray books = bookResponse.getJSONArray("data");
                        itemJson = new JSONObject(productInfoJson);
                        itemJson.put("books", books);

                        apiResponse = ApiClient.get("/packages/" + itemId + "/assessments", params);
                        // The assessments response is checked only by status code.
                        if (apiResponse.getStatusCode() != 200) {
                            return "false";
                        }
                        JSONObject assessmentResponse = new JSONObject(apiResponse.getBody());
                        JSONArray assessments = assessmentResponse.getJSONArray("data");
                        itemJson.put("assessments", assessments);
                    } else {
                        apiResponse = ApiClient.get("/packages/" + itemId + "/courses", params);
                        if (apiResponse.getStatusCode() != 200
                                || apiResponse.getBody().equals("Session time out")
                                || apiResponse.getBody().equals("Auth token do not match")) {
                            return "false";
                        }
                        JSONObject courseResponse = new JSONObject(apiResponse.getBody());
                        JSONArray courses = courseResponse.getJSONArray("data");
                        itemJson = new JSONObject(productInfoJson);
                        itemJson.put("courses", courses);
                    }
                    itemsJsonArray.put(itemJson);
                } else {
                    itemsJsonArray.put(new JSONObject(productInfoJson));
                }

                productTitle = buildProductTitle(itemsJsonArray);
                requestBody.put("userEmail", userEmail);
                requestBody.put("userPhone", userPhone);
                requestBody.put("userName", userName);
                requestBody.put("userId", applicationLevel.getUserId());
                requestBody.put("ORDERID", orderId);
                requestBody.accumulate("items", itemsJsonArray);
                // Fixed values recorded at initiation: no payment mode or transaction id exists
                // yet, and isOrderProcessed is false.
                requestBody.put("PAYMENTMODE", "NA");
                requestBody.put("TXNID", "NA");
                requestBody.put("RESPCODE", "123456");
                requestBody.put("RESPMSG", "Initiated Payment");
                requestBody.put("CHANNELID", "WAP");
                requestBody.put("TXNAMOUNT", totalAmount);
                requestBody.put("paymentGateway", paymentGateway);
                // Formatted in the device's default time zone at the moment of the request.
                requestBody.put("TXNDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                requestBody.put("orgId", applicationLevel.getOrgId());
                requestBody.put("isOrderProcessed", false);

                if (countryCode != null) {
                    requestBody.put("countryCode", countryCode);
                }

                if (currencyCode != null) {
                    requestBody.put("currencyCode", currencyCode);
                }

                String affiliateJsonStr = userSession.getAffiliateJson();
                // An empty affiliate string means no affiliate, so no code is sent.
                if (!affiliateJsonStr.isEmpty()) {
                    JSONObject affiliateJson = new JSONObject(affiliateJsonStr);
                    // A lifelong affiliate code is always attached, with no expiry check.
                    if (affiliateJson.has("type")
                            && affiliateJson.getString("type").equalsIgnoreCase("lifelong")) {
                        String affCode = affiliateJson.getString("affCode");
                        requestBody.put("affiliateCode", affCode);
                    } else {
                        // Time-limited affiliate codes expire after the given number of days
                        int days = affiliateJson.optInt("days", 1);
                        long expiry = affiliateJson.getLong("timeStamp");
                        long diff = System.currentTimeMillis() - expiry;
                        long hours = diff / 3600000L;
                        // Elapsed time is truncated to whole hours. With days=2 the limit is 48
                        // hours: a stamp 50 hours old clears the affiliate and sends no code,
                        // while one 30 hours old sends affCode. A missing "days" defaults to a
                        // 24-hour limit.
                        if (hours >= (days * 24)) {
                            userSession.clearAffiliate();
                        } else {
                            String affCode = affiliateJson.getString("affCode");
                            requestBody.put("affiliateCode", affCode);
                        }
                    }
                }

                if (gstState != null && !gstState.isEmpty()) {
                    requestBody.put("placeOfSupply", gstState);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Without its items and their title the order is incomplete, so it is not posted.
                if (productTitle == null) {
                    return "false";
                }
            }

            // The response is reset so that a 200 from an earlier package GET cannot be read as
            // the result of this POST.
            apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            params.clear();
            // The whole transaction JSON is sent as the text of one form parameter named
            // "transaction".
            params.put("transaction", requestBody.toString());
            try {
                apiResponse = ApiClient.post("/pretransactions", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Only the status code counts; the response body is ignored.
            if (apiResponse.getStatusCode() == 200) {
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                startPaymentGateway(productTitle);
            } else {
                Toast.makeText(SingleClickCheckoutActivity.this,
                        applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Takes the first item's title, strips everything but ASCII letters, digits and spaces, and
     * caps it at 90 characters. For example, "Java & Spring: Basics!" becomes "Java  Spring
     * Basics". A blank result becomes "Online Course Payment", and more items add " + N". It
     * throws on an empty array or a missing "title".
     */
    private String buildProductTitle(JSONArray itemsJsonArray) throws JSONException {
        StringBuilder sb = new StringBuilder();
        String firstItemTitle = itemsJsonArray.getJSONObject(0).getString("title");
        firstItemTitle = firstItemTitle.replaceAll("[^A-Za-z0-9 ]", "");
        if (firstItemTitle.length() > 90) {
            firstItemTitle = firstItemTitle.substring(0, 90);
        }
        sb.append(firstItemTitle);

        if (sb.toString().trim().isEmpty()) {
            sb.append("Online Course Payment");
        } else if (itemsJsonArray.length() > 1) {
            sb.append(" + ").append(itemsJsonArray.length() - 1);
        }
        return sb.toString();
    }

    private void startPaymentGateway(String productTitle) {
        Intent intent = null;
        // A null or empty gateway skips the mapping, so intent stays null, nothing is launched,
        // and the activity still finishes.
        if (paymentGateway != null && paymentGateway.length() > 0) {
            if (paymentGateway.equals("payumoney")
                    || paymentGateway.equalsIgnoreCase("payubiz")) {
                intent = new Intent(SingleClickCheckoutActivity.this, PayuActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("payuza")) {
                intent = new Intent(SingleClickCheckoutActivity.this, PayuZaActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("razorpay")) {
                intent = new Intent(SingleClickCheckoutActivity.this, RazorPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("cashfree")) {
                intent = new Intent(SingleClickCheckoutActivity.this, CashfreeActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paytm")) {
                intent = new Intent(SingleClickCheckoutActivity.this, PaytmActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("instamojo")) {
                intent = new Intent(SingleClickCheckoutActivity.this, InstamojoPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paypal")) {
                intent = new Intent(SingleClickCheckoutActivity.this, PayPalActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("traknpay")) {
                intent = new Intent(SingleClickCheckoutActivity.this, TrackAndPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paystack")) {
                intent = new Intent(SingleClickCheckoutActivity.this, PayStackActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("stripe")) {
                intent = new Intent(SingleClickCheckoutActivity.this, StripeActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("xendit")) {
                intent = new Intent(SingleClickCheckoutActivity.this, XenditActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("shurjopay")) {
                intent = new Intent(SingleClickCheckoutActivity.this, ShurjoPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("esewa")) {
                intent = new Intent(SingleClickCheckoutActivity.this, EsevaActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("fedapay")) {
                intent = new Intent(SingleClickCheckoutActivity.this, FedaPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("SslCommerz")) {
                intent = new Intent(SingleClickCheckoutActivity.this, SslCommerzActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("ccavenue")
                    || paymentGateway.equalsIgnoreCase("ccavenueuae")) {
                // Both ccavenue names share one activity, which also gets COUNTRY_CODE when a
                // country is known.
                intent = new Intent(SingleClickCheckoutActivity.this, CcAvenueActivity.class);
                if (countryCode != null) {
                    intent.putExtra("COUNTRY_CODE", countryCode);
                }
            } else {
                // For an unknown gateway name, the method returns before finish, so the activity
                // stays open behind the alert.
                AppUtils.showAlertDialog(SingleClickCheckoutActivity.this,
                        applicationLevel.getLocalizedString(R.string.error, "error"),
                        applicationLevel.getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert"));
                return;
            }
        }

        if (intent != null) {
            // Logged-out users get empty strings explicitly rather than missing extras.
            if (userSession.isLoggedIn()) {
                intent.putExtra("EMAIL_ID", userEmail);
                intent.putExtra("NAME", userName);
                intent.putExtra("PHONE_NUMBER", userPhone);
            } else {
                intent.putExtra("EMAIL_ID", "");
                intent.putExtra("NAME", "");
                intent.putExtra("PHONE_NUMBER", "");
            }

            intent.putExtra("ORDER_ID", orderId);
            // Single-click checkout applies no promo: a zero discount and empty promo codes.
            intent.putExtra("PROMO_DISCOUNT", 0.0d);
            intent.putExtra("PROMO_CODE", "");
            intent.putExtra("PROMO_CODE_ID", "");
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", totalAmount);
            intent.putExtra("CURRENCY_SYMBOL", currencySymbol);
            intent.putExtra("PRODUCT_INFO", productTitle);
            intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
            intent.putExtra("ITEMS", itemsBundle);
            startActivity(intent);
        }
        // The activity finishes whether or not a gateway was launched, so Back from the gateway
        // does not return here.
        finish();
    }
}
