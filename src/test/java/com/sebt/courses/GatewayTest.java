/*
 * Buys one course through every payment gateway the checkout can open and checks each one's unpaid
 * end. For each gateway the organisation's default gateway setting is changed, the checkout's
 * started intent is turned into the gateway activity, and its WebView content is checked against
 * an expected fragment with the order id put in. A per-gateway Run then acts as the page or SDK
 * would on failure: a redirect to the final URL, a call on the page's JavaScript bridge, or a
 * direct call to the server. Afterwards no further activity may start and the backend order must
 * still be unpaid. Further tests cover a server-confirmed payment, the back press, intent links
 * and number formatting.
 */
package com.sebt.courses;

import static com.sebt.courses.CheckoutTest.buy;
import static com.sebt.courses.CheckoutTest.course;
import static com.sebt.courses.CheckoutTest.order;
import static com.sebt.courses.CheckoutTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.reader.activity.CashfreeActivity;
import com.galridex.reader.activity.CcAvenueActivity;
import com.galridex.reader.activity.EsevaActivity;
import com.galridex.reader.activity.FedaPayActivity;
import com.galridex.reader.activity.InstamojoPayActivity;
import com.galridex.reader.activity.PayPalActivity;
import com.galridex.reader.activity.PayStackActivity;
import com.galridex.reader.activity.PaytmActivity;
import com.galridex.reader.activity.PayuActivity;
import com.galridex.reader.activity.PayuZaActivity;
import com.galridex.reader.activity.PostPaymentActivity;
import com.galridex.reader.activity.ShurjoPayActivity;
import com.galridex.reader.activity.SslCommerzActivity;

import common.JsBridge;
import network.ApiClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each gateway the checkout opens, from its extras to its payment page or SDK, then its unpaid end. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    /**
     * One gateway's failure script, given the built activity, its WebView (null for the gateway
     * without one) and the order id from the intent.
     */
    interface Run {
        void payAndFail(Activity gateway, WebView page, String orderId) throws Exception;
    }

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Each test buys a course, so a fresh sign-in runs before every test.
     */
    @Before
    public void signIn() throws Exception {
        StartTest.signIn("asha@example.com", "secret123");
    }

    /** Buys the course with the gateway set as the organisation's default and opens what the checkout starts. */
    static Activity open(String gateway, Class<? extends Activity> expected) throws Exception {
        // The setting decides which gateway the checkout opens; the class assertion fails early if
        // the checkout chose another one.
        setting("paymentGateway", gateway);
        Intent intent = shadowOf(buy(course())).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static WebView page(Activity gateway) {
        // Some gateways have a view with R.id.webview; others set a WebView as their whole
        // content, which is then the first child of the content root.
        WebView page = gateway.findViewById(R.id.webview);
        return page != null ? page : (WebView) ((ViewGroup) gateway.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String loaded(WebView page) {
        // Checks the last loaded URL, then loadData content, then loadDataWithBaseURL content, and
        // returns the first one present; null while nothing has loaded, which is what the waits on
        // loaded() rely on.
        ShadowWebView web = shadowOf(page);
        if (web.getLastLoadedUrl() != null) {
            return web.getLastLoadedUrl();
        }
        if (web.getLastLoadData() != null) {
            return web.getLastLoadData().data;
        }
        return web.getLastLoadDataWithBaseURL() == null ? null : web.getLastLoadDataWithBaseURL().data;
    }

    static void redirect(WebView page, String url) {
        // Calling the client's shouldOverrideUrlLoading simulates the page navigating to the URL;
        // it must return true, so the gateway handles the URL itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }

    static void failedWith(Activity gateway, int message) throws Exception {
        // The activity finishes first and the toast follows, and the toast text is compared with
        // the resolved string resource, not with the resource id.
        Backend.waitFor(gateway::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    void check(String name, Class<? extends Activity> type, String pageHas, Run run) throws Exception {
        // Clearing toasts keeps a toast left by the previous gateway in this test from satisfying
        // this gateway's check.
        ShadowToast.reset();
        Activity gateway = open(name, type);
        // The gateway driven through an SDK has no WebView, so its page stays null and both the
        // load wait and the page check are skipped.
        WebView page = type == PaytmActivity.class ? null : page(gateway);
        if (page != null) {
            Backend.waitFor(() -> loaded(page) != null);
        }
        // The order id comes from the extras that the checkout put on the gateway intent, which is
        // also how the backend order is found later.
        String orderId = gateway.getIntent().getStringExtra("ORDER_ID");
        if (pageHas != null) {
            // ID in the expected fragment is replaced by the order id, so for order 42 a fragment
            // ending in /ID must appear as one ending in /42; the message shows the loaded page
            // when it does not.
            assertTrue(name + ": " + loaded(page), loaded(page).contains(pageHas.replace("ID", orderId)));
        }
        run.payAndFail(gateway, page, orderId);
        // A failed payment must never lead to the post-payment screen, and the order in the
        // backend must stay unpaid.
        assertNull(name, shadowOf(gateway).getNextStartedActivity());
        assertFalse(order(orderId).getBoolean("paid"));
    }

    @Test
    public void eachGatewayOpensItsPaymentFromTheCheckoutAndEndsUnpaid() throws Exception {
        check("cashfree", CashfreeActivity.class, "/readerapi/pay/cashfree/ID", (g, p, id) -> {
            // The final checkout URL is reached for an order that was never marked paid, so the
            // gateway asks the server, gets no confirmation and shows the generic error.
            redirect(p, ApiClient.baseUrl() + "cashfree/" + id + "/checkout/final?order_id=" + id);
            failedWith(g, R.string.somethingwentwrong);
        });
        check("ccavenue", CcAvenueActivity.class, "https://localhost/readerapi/mobile/ccavenue/checkout?", (g, p, id) -> {
            // This gateway's page URL carries the order in an orderId query parameter, and failure
            // arrives through the bridge that the page script would call.
            assertTrue(loaded(p).contains("orderId=" + id));
            ((CcAvenueActivity.PaymentCallbackBridge) shadowOf(p).getJavascriptInterface("CCAvenue")).failure();
            assertTrue(g.isFinishing());
        });
        check("esewa", EsevaActivity.class, "name='pid' type='hidden' value='ID'", (g, p, id) -> {
            // The loaded form posts to the gateway's external page and holds the order as a hidden
            // pid field; the final redirect carries an amount and a reference, yet the unpaid
            // order still fails.
            assertTrue(loaded(p).contains("https://esewa.com.np/epay/main"));
            redirect(p, ApiClient.baseUrl() + "esewa/mobile/checkout/final?oid=" + id + "&amt=499.00&refId=0008XYZ");
            failedWith(g, R.string.somethingwentwrong);
        });
        check("fedapay", FedaPayActivity.class, "/readerapi/pay/fedapay/ID?token=", (g, p, id) -> {
            ((FedaPayActivity.PaymentJsBridge) shadowOf(p).getJavascriptInterface("Fedapay")).cancel();
            assertTrue(g.isFinishing());
        });
        check("instamojo", InstamojoPayActivity.class, "/readerapi/pay/instamojo/ID", (g, p, id) -> {
            ((InstamojoPayActivity.PaymentResultBridge) shadowOf(p).getJavascriptInterface("Instamojo")).failure();
            assertTrue(g.isFinishing());
        });
        check("paypal", PayPalActivity.class, ApiClient.baseUrl() + "paypal/ID/payment/init", (g, p, id) -> {
            // The init call returns a payment id, and executing it returns HTTP 402 because
            // nothing was paid. The bridge's success call that follows does not count as a payment
            // by itself: the gateway still shows the generic error, since the server never
            // confirmed it.
            String paymentId = new JSONObject(ApiClient.post("paypal/" + id + "/payment/init", new HashMap<>()).getBody()).getString("id");
            assertEquals(402, ApiClient.post("paypal/payment/execute", Collections.singletonMap("paymentId", paymentId)).getStatusCode());
            ((PayPalActivity.PayPalBridge) shadowOf(p).getJavascriptInterface("PayPal")).success();
            Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        });
        check("paystack", PayStackActivity.class, "/readerapi/pay/paystack/ID", (g, p, id) -> {
            redirect(p, ApiClient.baseUrl() + "payments/paystack/checkout/final?trxref=" + id + "&reference=" + id);
            failedWith(g, R.string.somethingwentwrong);
        });
        check("paytm", PaytmActivity.class, null, (g, p, id) -> {
            // With no page to drive, the SDK gateway ends on its own, with its own message rather
            // than the string resource.
            Backend.waitFor(g::isFinishing);
            assertEquals("Payment was not completed", ShadowToast.getTextOfLatestToast());
        });
        check("payumoney", PayuActivity.class, "action='" + ApiClient.baseUrl() + "payu/_payment'", (g, p, id) -> {
            Map<String, String> form = new HashMap<>();
            // Each hidden input of the loaded form becomes a field to post, and Html.fromHtml
            // turns entities such as &amp; back into characters so the server receives what a
            // browser would submit.
            for (Matcher field = Pattern.compile("name='(\\w+)' type='hidden' value='([^']*)'").matcher(loaded(p)); field.find(); ) {
                form.put(field.group(1), Html.fromHtml(field.group(2)).toString());
            }
            // The server answers the unpaid form with a page that calls the bridge's failure(),
            // which the test then calls itself because the WebView runs no script here.
            assertTrue(ApiClient.post("payu/_payment", form).getBody().contains("PayUMoney.failure()"));
            ((PayuActivity.PayuJsBridge) shadowOf(p).getJavascriptInterface("PayUMoney")).failure();
            assertTrue(g.isFinishing());
        });
        check("payuza", PayuZaActivity.class, "https://secure.payu.co.za/rpp.do", (g, p, id) -> {
            // The payment reference is read from a hidden field of the form and handed back
            // through the bridge, as the page would do when the payment is complete.
            Matcher reference = Pattern.compile("name='PayUReference' type='hidden' value='([^']+)'").matcher(loaded(p));
            assertTrue(reference.find());
            ((PayuZaActivity.PayUZaJsBridge) shadowOf(p).getJavascriptInterface("PayUZA")).complete(reference.group(1));
            // Completing leads to a status dialog; the wait matches an AlertDialog whose title is
            // NEW, and its neutral button closes the gateway.
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && "NEW".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            Backend.waitFor(g::isFinishing);
        });
        check("shurjopay", ShurjoPayActivity.class, "/readerapi/pay/shurjopay/ID", (g, p, id) -> {
            redirect(p, ApiClient.baseUrl() + "shurjopay/" + id + "/checkout/final?order_id=" + id);
            failedWith(g, R.string.somethingwentwrong);
        });
        check("SslCommerz", SslCommerzActivity.class, "/readerapi/pay/sslcommerz/ID", (g, p, id) -> {
            ((SslCommerzActivity.SslCommerzJsInterface) shadowOf(p).getJavascriptInterface("SSLCOMMERZ")).failure();
            assertTrue(g.isFinishing());
        });
    }

    @Test
    public void aPaymentTheServerConfirmsReachesPostPaymentWithItsExtras() throws Exception {
        // Both of these gateways end on a redirect to a final URL, so the same steps confirm a
        // payment for each.
        for (Class<? extends Activity> type : java.util.Arrays.asList(CashfreeActivity.class, ShurjoPayActivity.class)) {
            String name = type == CashfreeActivity.class ? "cashfree" : "shurjopay";
            Activity gateway = open(name, type);
            WebView page = page(gateway);
            Backend.waitFor(() -> loaded(page) != null);
            String orderId = gateway.getIntent().getStringExtra("ORDER_ID");
            // The order is marked paid in the backend before the final redirect, so the server's
            // check succeeds this time.
            order(orderId).put("paid", true);
            redirect(page, ApiClient.baseUrl() + name + "/" + orderId + "/checkout/final?order_id=" + orderId);
            Backend.waitFor(gateway::isFinishing);

            Intent done = shadowOf(gateway).getNextStartedActivity();
            // When no activity was started, the message shows the last toast and the order's state
            // so the failure can be told apart from a late start.
            assertNotNull(name + ": " + ShadowToast.getTextOfLatestToast() + " " + order(orderId), done);
            assertEquals(PostPaymentActivity.class.getName(), done.getComponent().getClassName());
            assertEquals(name, done.getStringExtra("PAYMENT_GATEWAY"));
            assertEquals(orderId, done.getStringExtra("ORDER_ID"));
            // The subtotal extra is the formatted price, 499.00 with the rupee sign, and the
            // post-payment screen embeds the same text in its message.
            assertEquals("₹499.00", done.getStringExtra("SUB_TOTAL"));
            PostPaymentActivity post = Robolectric.buildActivity(PostPaymentActivity.class, done).setup().get();
            assertEquals("Your payment of ₹499.00 was successful.",
                    ((TextView) post.findViewById(R.id.post_payment_message)).getText().toString());
        }
    }

    @Test
    public void backLeavesCashfreeAtOnceWhenThePageTurnsTheConfirmationOff() throws Exception {
        Activity gateway = open("cashfree", CashfreeActivity.class);
        WebView page = page(gateway);
        Backend.waitFor(() -> loaded(page) != null);
        ((JsBridge) shadowOf(page).getJavascriptInterface("Android")).setBackPressConfirm(false);
        gateway.onBackPressed();
        assertTrue(gateway.isFinishing());
    }

    @Test
    public void aUpiIntentLinkWithoutItsPayPathOpensAsItIs() throws Exception {
        String link = "intent://pay?pa=shop@upi&pn=Shop#Intent;scheme=upi;package=com.phonepe.app;end";
        for (Class<? extends Activity> type : java.util.Arrays.asList(InstamojoPayActivity.class, PayuActivity.class)) {
            Activity gateway = open(type == PayuActivity.class ? "payumoney" : "instamojo", type);
            WebView page = page(gateway);
            Backend.waitFor(() -> loaded(page) != null);
            redirect(page, link);
            assertEquals(link, shadowOf(gateway).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void payuOpensItsPaymentPageUnderALocaleWithADecimalComma() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma, as 499,00, so the check for 499.00
        // requires the amount to be formatted without the default locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            WebView page = page(open("payumoney", PayuActivity.class));
            Backend.waitFor(() -> loaded(page) != null);
            assertTrue(loaded(page).contains("name='amount' type='hidden' value='499.00'"));
        } finally {
            // The previous default locale is restored even when the check fails, so later tests in
            // the same JVM keep their number formats.
            java.util.Locale.setDefault(locale);
        }
    }
}
