/*
 * Stand-in endpoints of the reader backend for single-click checkout: a package's contents, the
 * pre-transaction that records an order, and for each payment gateway the page, token or hash
 * that starts a payment and the call that confirms it. The gateways are payment services that
 * can't be had here: no payment is ever taken, so every confirmation answers unpaid unless the
 * order's "paid" flag is set, which only test code does. Pages are named on this machine.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.UUID;

final class CheckoutRoutes {
    private final BackendServer server;

    private CheckoutRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer s) throws JSONException {
        CheckoutRoutes r = new CheckoutRoutes(s);
        JSONObject settings = s.data.getJSONObject("checkoutSettings");
        JSONObject orgs = s.data.getJSONObject("organizations");
        for (Iterator<String> ids = orgs.keys(); ids.hasNext(); ) {
            JSONObject org = orgs.getJSONObject(ids.next()).getJSONObject("settings");
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                org.put(key, settings.get(key));
            }
        }
        s.route("GET", "packages/([^/]+)/(books|assessments|courses)", r::packageContents);
        s.route("POST", "pretransactions", r::preTransaction);
        s.route("GET", "cashfree/([^/]+)/checkout/init", q -> r.page(q, "cashfree", "payment_link"));
        s.route("GET", "cashfree/([^/]+)/checkout/final", r::cashfreeFinal);
        s.route("GET", "fedapay/([^/]+)/request/get", r::fedapay);
        s.route("GET", "instamojo/([^/]+)/request/get", r::instamojo);
        s.route("GET", "paystack/([^/]+)/request/get", r::paystack);
        s.route("POST", "paystack/checkout/final", q -> r.confirm(r.order(q.param("reference"))));
        s.route("GET", "shurjopay/([^/]+)/request/get", q -> r.page(q, "shurjopay", "checkout_url"));
        s.route("GET", "shurjopay/([^/]+)/checkout/final", q -> r.confirm(r.order(q.groups.get(0))));
        s.route("GET", "esewa/mobile/checkout/final", q -> r.confirm(r.order(q.param("oid"))));
        s.route("GET", "sslcommerz/([^/]+)/session/get", r::sslcommerz);
        s.route("POST", "paytm/([^/]+)/checkout/init", r::paytm);
        s.route("POST", "(payum|payub)/hash", r::payuHash);
        s.route("POST", "payu/_payment", r::payuPage);
        s.route("POST", "payuza/checkout", r::payuza);
        s.route("POST", "payuza/checkout/(final|cancel)", r::payuzaStatus);
        s.route("POST", "paypal/checkout/final", r::paypalFinal);
        s.route("POST", "paypal/([^/]+)/payment/init", r::paypalInit);
        s.route("POST", "paypal/payment/execute", r::paypalExecute);
    }

    private JSONObject orders() throws JSONException {
        return server.data.getJSONObject("checkoutOrders");
    }

    private JSONObject order(String orderId) throws JSONException {
        return orders().optJSONObject(orderId);
    }

    private static String pageUrl(BackendServer.Request q, String gateway, String orderId) {
        return "http://" + q.headers.getOrDefault("host", "localhost:8080") + BackendServer.PREFIX
                + "pay/" + gateway + "/" + orderId;
    }

    private static BackendServer.Reply noOrder() throws JSONException {
        return BackendServer.error(404, "No such order");
    }

    private BackendServer.Reply packageContents(BackendServer.Request q) throws JSONException {
        JSONObject contents = server.data.getJSONObject("packageContents").optJSONObject(q.groups.get(0));
        if (contents == null) {
            return BackendServer.error(404, "No such package");
        }
        return new BackendServer.Reply(200, new JSONObject().put("data", contents.optJSONArray(q.groups.get(1))));
    }

    /** Records an order as initiated and unpaid: {transaction: {ORDERID, items, TXNAMOUNT, ...}}. */
    private BackendServer.Reply preTransaction(BackendServer.Request q) throws JSONException {
        JSONObject transaction = new JSONObject(q.param("transaction").isEmpty() ? "{}" : q.param("transaction"));
        JSONArray items = transaction.optJSONArray("items");
        String orderId = transaction.optString("ORDERID");
        if (orderId.isEmpty() || items == null || items.length() == 0 || !transaction.has("TXNAMOUNT")) {
            return BackendServer.error(400, "A transaction needs ORDERID, items and TXNAMOUNT");
        }
        if (orders().has(orderId)) {
            return BackendServer.error(409, "Order " + orderId + " already exists");
        }
        orders().put(orderId, new JSONObject().put("transaction", transaction).put("paid", false));
        return new BackendServer.Reply(200, new JSONObject().put("response", "true"));
    }

    /** A gateway whose answer is just its payment page for the order, under the given key. */
    private BackendServer.Reply page(BackendServer.Request q, String gateway, String key) throws JSONException {
        String orderId = q.groups.get(0);
        if (order(orderId) == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject().put(key, pageUrl(q, gateway, orderId)));
    }

    /** {response: "true"} once the order is paid, else "false". */
    private BackendServer.Reply confirm(JSONObject order) throws JSONException {
        if (order == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject().put("response", String.valueOf(order.getBoolean("paid"))));
    }

    private BackendServer.Reply cashfreeFinal(BackendServer.Request q) throws JSONException {
        JSONObject order = order(q.groups.get(0));
        if (order == null || !q.groups.get(0).equals(q.param("order_id"))) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject()
                .put("response", String.valueOf(order.getBoolean("paid")))
                .put("order", order.getJSONObject("transaction")));
    }

    private String token(JSONObject order) throws JSONException {
        if (!order.has("token")) {
            // The token is a random UUID made here and kept on the order, so every gateway the
            // order goes through gets the same one; real gateways each issue their own token,
            // reference or payment id.
            order.put("token", UUID.randomUUID().toString());
        }
        return order.getString("token");
    }

    private BackendServer.Reply fedapay(BackendServer.Request q) throws JSONException {
        JSONObject order = order(q.groups.get(0));
        if (order == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject()
                .put("url", pageUrl(q, "fedapay", q.groups.get(0)))
                .put("token", token(order)));
    }

    private BackendServer.Reply instamojo(BackendServer.Request q) throws JSONException {
        JSONObject order = order(q.groups.get(0));
        if (order == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject().put("success", true).put("payment_request",
                new JSONObject().put("id", token(order)).put("longurl", pageUrl(q, "instamojo", q.groups.get(0)))));
    }

    /** The reference the page returns with is the order id. */
    private BackendServer.Reply paystack(BackendServer.Request q) throws JSONException {
        String orderId = q.groups.get(0);
        if (order(orderId) == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject().put("data", new JSONObject()
                .put("authorization_url", pageUrl(q, "paystack", orderId))
                .put("reference", orderId)));
    }

    private BackendServer.Reply sslcommerz(BackendServer.Request q) throws JSONException {
        String orderId = q.groups.get(0);
        if (order(orderId) == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject()
                .put("status", "success")
                .put("redirectGatewayURL", pageUrl(q, "sslcommerz", orderId)));
    }

    private BackendServer.Reply paytm(BackendServer.Request q) throws JSONException {
        JSONObject order = order(q.groups.get(0));
        if (order == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject().put("body", new JSONObject().put("txnToken", token(order))));
    }

    /**
     * The request's hash, SHA-512 of key|txnid|amount|productinfo|firstname|email|udf1..udf5|||||
     * |salt, as PayU checks it; the order must have been recorded for the amount asked.
     */
    private BackendServer.Reply payuHash(BackendServer.Request q) throws JSONException {
        JSONObject order = order(q.param("txnid"));
        if (order == null) {
            return noOrder();
        }
        if (Double.parseDouble(q.param("amount")) != order.getJSONObject("transaction").getDouble("TXNAMOUNT")) {
            return BackendServer.error(400, "Amount differs from the order's");
        }
        return new BackendServer.Reply(200, hash(q));
    }

    /**
     * PayU's payment page for the posted form, which must carry the order's hash. No payment can
     * be taken here, so the page ends the payment unpaid through the app's PayUMoney bridge.
     */
    private BackendServer.Reply payuPage(BackendServer.Request q) throws JSONException {
        BackendServer.Reply hash = payuHash(q);
        if (hash.status != 200 || !hash.body.equals(q.param("hash"))) {
            return hash.status != 200 ? hash : BackendServer.error(400, "The hash does not match the order");
        }
        return new BackendServer.Reply(200, "<html><body>Order " + q.param("txnid")
                + " is not paid: no payment can be taken here.<script>PayUMoney.failure();</script></body></html>");
    }

    private String hash(BackendServer.Request q) throws JSONException {
        String text = String.join("|", q.param("key"), q.param("txnid"), q.param("amount"), q.param("productinfo"),
                q.param("firstname"), q.param("email"), q.param("udf1"), q.param("udf2"), q.param("udf3"),
                q.param("udf4"), q.param("udf5"), "", "", "", "", "", server.data.getString("payuSalt"));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a PayU South Africa payment; the answer is the PayU reference, as text. */
    private BackendServer.Reply payuza(BackendServer.Request q) throws JSONException {
        JSONObject data = new JSONObject(q.param("data").isEmpty() ? "{}" : q.param("data"));
        JSONObject order = order(data.optString("orderId"));
        if (order == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, token(order));
    }

    /** final: the transaction's state, SUCCESSFUL once paid, else NEW (never processed). */
    private BackendServer.Reply payuzaStatus(BackendServer.Request q) throws JSONException {
        JSONObject found = orderByToken(q.param("payuReference"));
        if (found == null) {
            return noOrder();
        }
        JSONObject answer = new JSONObject().put("successful", true);
        if (q.groups.get(0).equals("final")) {
            answer.put("transactionState", found.getBoolean("paid") ? "SUCCESSFUL" : "NEW");
        }
        return new BackendServer.Reply(200, answer);
    }

    /** The order whose gateway token (reference, payment id) is given, or null. */
    private JSONObject orderByToken(String token) throws JSONException {
        for (Iterator<String> ids = orders().keys(); ids.hasNext(); ) {
            JSONObject order = orders().getJSONObject(ids.next());
            if (order.optString("token").equals(token)) {
                return order;
            }
        }
        return null;
    }

    /** Creates the PayPal payment of the order; the answer carries its payment id. */
    private BackendServer.Reply paypalInit(BackendServer.Request q) throws JSONException {
        JSONObject order = order(q.groups.get(0));
        if (order == null) {
            return noOrder();
        }
        return new BackendServer.Reply(200, new JSONObject().put("id", token(order)));
    }

    /** Executes the approved payment: refused while the order is unpaid, as no payment is taken here. */
    private BackendServer.Reply paypalExecute(BackendServer.Request q) throws JSONException {
        JSONObject order = orderByToken(q.param("paymentId"));
        if (order == null) {
            return BackendServer.error(404, "No such payment");
        }
        if (!order.getBoolean("paid")) {
            return BackendServer.error(402, "PayPal has not taken this payment");
        }
        return new BackendServer.Reply(200, new JSONObject().put("state", "approved"));
    }

    private BackendServer.Reply paypalFinal(BackendServer.Request q) throws JSONException {
        JSONObject order = order(q.param("orderId"));
        if (order == null) {
            return noOrder();
        }
        if (!order.getBoolean("paid")) {
            return BackendServer.error(402, "PayPal has not taken this payment");
        }
        return new BackendServer.Reply(200, new JSONObject().put("response", "true"));
    }
}
