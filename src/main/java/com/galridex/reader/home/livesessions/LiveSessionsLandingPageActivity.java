package com.galridex.reader.home.livesessions;

import com.galridex.reader.activity.PostPaymentActivity;

/** Where a signed-in user lands after paying for a live session (ITEM_ID, ORDER_ID). */
public class LiveSessionsLandingPageActivity extends PostPaymentActivity {
}
