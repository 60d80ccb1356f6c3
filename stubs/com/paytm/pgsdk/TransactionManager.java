/*
 * Stand-in for the Paytm payments SDK (com.paytm.pgsdk), which can't be had here. Paytm's
 * payment page and app are a payment service: this stand-in takes no payment, and every
 * transaction it starts answers, on the main thread, as a failed one (STATUS TXN_FAILURE).
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TransactionManager {
    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void setAppInvokeEnabled(boolean enabled) {
    }

    public void setShowPaymentUrl(String url) {
    }

    public void startTransaction(Activity activity, int requestCode) {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.getOrderId());
        response.putString("TXNAMOUNT", order.getAmount());
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "227");
        response.putString("RESPMSG", "Payment was not completed");
        new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionResponse(response));
    }
}
