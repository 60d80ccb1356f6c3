/*
 * Stand-in for the app's analytics tracker, whose service can't be had here: each event is
 * written to the device log under the tag "Analytics" and goes nowhere else.
 */
package common;

import android.os.Bundle;
import android.util.Log;

import com.galridex.reader.entities.Subscription;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final String TAG = "Analytics";

    private AnalyticsTracker() {
    }

    public void logEvent(String event, JSONObject properties) {
        Log.i(TAG, event + " " + properties);
    }

    public void logPurchase(Bundle[] items, String currency, String value, Object coupon, Object transactionId,
                            String sessionId) {
        Log.i(TAG, "purchase " + Arrays.toString(items) + " " + currency + " " + value + " session " + sessionId);
    }

    public void trackPaymentFailure(Object error, String authToken, String amount, Object gateway, Object orderId,
                                    boolean isRetry, Subscription subscription, String itemId, String itemTitle,
                                    String itemType, String couponCode, double price, double discount,
                                    boolean isFree, boolean isBundle, String source) {
        Log.i(TAG, "payment_failure " + amount + " " + itemId + " " + itemTitle + " " + itemType + " " + source);
    }

    /** The event property names. */
    public static final class EventKeys {
        public static final EventKeys INSTANCE = new EventKeys();

        public String getProductId() {
            return "product_id";
        }

        public String getSource() {
            return "source";
        }

        public String getIsPackage() {
            return "is_package";
        }

        public String getIsVariant() {
            return "is_variant";
        }

        public String getLayoutType() {
            return "layout_type";
        }

        public String getPrice() {
            return "price";
        }

        public String getCategory() {
            return "category";
        }
    }

    /** The event names. */
    public static final class Events {
        public static final Events INSTANCE = new Events();

        public String getProductClicked() {
            return "product_clicked";
        }
    }

    /** One app session, which purchase events name. */
    public static final class Session {
        public static final Session INSTANCE = new Session();
        private final String sessionId = UUID.randomUUID().toString();

        public String getSessionId() {
            return sessionId;
        }
    }
}
