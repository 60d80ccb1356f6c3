/*
 * Checks single-click checkout against the local backend. Each test signs in, may change a stored
 * setting or the affiliate entry, and buys one item. It then inspects both the gateway intent the
 * checkout starts and the order the backend recorded. buy() starts the checkout and waits on the
 * main looper until it has finished or shown an alert.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galridex.reader.activity.CashfreeActivity;
import com.galridex.reader.activity.SingleClickCheckoutActivity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        StartTest.signIn("asha@example.com", "secret123");
    }

    /**
     * The same preferences file UserSession writes, so edits here change what the app reads.
     */
    static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /**
     * Adds or replaces one key in the stored settings JSON; commit writes synchronously, so the
     * next checkout sees the change.
     */
    static void setting(String key, Object value) throws Exception {
        JSONObject settings = new JSONObject(session().getString("settings", "{}")).put(key, value);
        session().edit().putString("settings", settings.toString()).commit();
    }

    /**
     * Backend.start returns the server already running, whose data holds the orders checkout
     * created, keyed by order id.
     */
    static JSONObject order(String orderId) throws Exception {
        return Backend.start().data.getJSONObject("checkoutOrders").getJSONObject(orderId);
    }

    static ShoppingCartOrderEntity course() {
        return new ShoppingCartOrderEntity("course-12", "courses", "Algebra in 30 Days", "Maths", "499.0", "799.0",
                "{\"courseId\":\"course-12\",\"title\":\"Algebra in 30 Days!\"}");
    }

    /** Buys the item as the store's buy button does; returns the checkout once it has opened something or finished. */
    static SingleClickCheckoutActivity buy(ShoppingCartOrderEntity item) throws Exception {
        // Clears dialogs from an earlier buy, so the wait below only ends on an alert from this
        // checkout.
        ShadowDialog.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleClickCheckoutActivity.class).putExtra("ITEM", item);
        SingleClickCheckoutActivity checkout = Robolectric.buildActivity(SingleClickCheckoutActivity.class, intent).setup().get();
        Backend.waitFor(() -> checkout.isFinishing() || ShadowAlertDialog.getLatestDialog() != null);
        return checkout;
    }

    @Test
    public void buyingAPackageRecordsItsOrderWithItsContentsAndOpensTheDefaultGateway() throws Exception {
        SingleClickCheckoutActivity checkout = buy(new ShoppingCartOrderEntity("pkg-101", "packages", "Algebra Pack",
                "Maths", "999.0", "1499.0", "{\"packageId\":\"pkg-101\",\"title\":\"Algebra Pack\"}"));
        // With settings unchanged, the default gateway, recorded as cashfree below, has its
        // activity launched.
        Intent gateway = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CashfreeActivity.class.getName(), gateway.getComponent().getClassName());
        String orderId = gateway.getStringExtra("ORDER_ID");
        // The payable total is the item's price, 999.0, not its MRP of 1499.0.
        assertEquals(999.0, gateway.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0), 0);
        assertEquals("asha@example.com", gateway.getStringExtra("EMAIL_ID"));
        assertEquals("Algebra Pack", gateway.getStringExtra("PRODUCT_INFO"));

        // The order is stored unpaid before the gateway runs, with its transaction marked as
        // initiated.
        JSONObject transaction = order(orderId).getJSONObject("transaction");
        assertFalse(order(orderId).getBoolean("paid"));
        assertEquals("cashfree", transaction.getString("paymentGateway"));
        assertEquals("Initiated Payment", transaction.getString("RESPMSG"));
        JSONObject item = transaction.getJSONArray("items").getJSONObject(0);
        // The package item is stored with its contents expanded into books and assessments.
        assertEquals("Algebra Workbook", item.getJSONArray("books").getJSONObject(0).getString("title"));
        assertEquals("Algebra Mock Test", item.getJSONArray("assessments").getJSONObject(0).getString("title"));
        assertFalse(transaction.has("affiliateCode"));
    }

    @Test
    public void aGatewayTheAppDoesNotKnowShowsTheSupportAlert() throws Exception {
        // With a gateway name the app doesn't recognise, checkout stops at an alert instead of
        // starting an activity.
        setting("paymentGateway", "bitcoinpay");
        SingleClickCheckoutActivity checkout = buy(course());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_gateway_support_alert),
                shadowOf(alert).getMessage().toString());
        // The checkout stays open behind the alert.
        assertFalse(checkout.isFinishing());
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    @Test
    public void anAffiliateCodeGoesWithTheOrderUntilItExpiresThenIsCleared() throws Exception {
        // A timed affiliate with days 2 lasts 48 hours from timeStamp; at 30 hours old it is still
        // valid, so its code goes with the order.
        long hour = 3600000L;
        session().edit().putString("affiliate", new JSONObject().put("affCode", "AFF9").put("type", "timed")
                .put("days", 2).put("timeStamp", System.currentTimeMillis() - 30 * hour).toString()).commit();
        String fresh = shadowOf(buy(course())).getNextStartedActivity().getStringExtra("ORDER_ID");
        assertEquals("AFF9", order(fresh).getJSONObject("transaction").getString("affiliateCode"));

        // At 50 hours old it has expired: the order carries no code and the stored affiliate entry
        // is removed.
        session().edit().putString("affiliate", new JSONObject().put("affCode", "AFF9").put("type", "timed")
                .put("days", 2).put("timeStamp", System.currentTimeMillis() - 50 * hour).toString()).commit();
        String late = shadowOf(buy(course())).getNextStartedActivity().getStringExtra("ORDER_ID");
        assertFalse(order(late).getJSONObject("transaction").has("affiliateCode"));
        assertEquals("", session().getString("affiliate", ""));
    }
}
