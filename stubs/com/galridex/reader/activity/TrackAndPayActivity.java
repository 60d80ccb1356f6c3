/* Stand-in: see SdkGatewayActivity. */
package com.galridex.reader.activity;

public class TrackAndPayActivity extends SdkGatewayActivity {
}
