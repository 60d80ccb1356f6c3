/*
 * Stand-in for the gateway screens that wrap a payment provider's own SDK (Razorpay, Traknpay,
 * Stripe, Xendit), which can't be had here. They take no payment: each answers the checkout
 * extras with the app's "gateway not supported" alert and closes when it is dismissed.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.sebt.courses.R;

abstract class SdkGatewayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razor_pay);
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.error, "error"))
                .setMessage(applicationLevel.getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }
}
