/* Stand-in: see SdkGatewayActivity. */
package com.galridex.reader.activity;

public class StripeActivity extends SdkGatewayActivity {
}
