package com.galridex.reader.activity;

/** The post-payment screen of the single-click checkout of a guest (same extras, same screen). */
public class SingleClickPostPaymentActivity extends PostPaymentActivity {
}
