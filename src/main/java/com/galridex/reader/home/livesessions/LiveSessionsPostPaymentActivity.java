package com.galridex.reader.home.livesessions;

import com.galridex.reader.activity.PostPaymentActivity;

/** The post-payment screen of a live session bought by a guest (ITEM_ID, USER_JSON, ORDER_ID). */
public class LiveSessionsPostPaymentActivity extends PostPaymentActivity {
}
