package com.belrozo.videobox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import us.zoom.uicommon.activity.ZMActivity;

/** A text message to phone numbers, written in the device's messaging app. */
public final class PBXSMSActivity {
    private PBXSMSActivity() {
    }

    public static void showWithNumbers(ZMActivity activity, ArrayList<String> numbers) {
        if (activity == null || numbers == null || numbers.isEmpty()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers))));
        } catch (ActivityNotFoundException e) {
            // No messaging app on this device.
        }
    }
}
