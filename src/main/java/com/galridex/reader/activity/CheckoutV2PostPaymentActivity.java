package com.galridex.reader.activity;

/** The post-payment screen of the checkoutV2 flow (same extras, same screen). */
public class CheckoutV2PostPaymentActivity extends PostPaymentActivity {
}
