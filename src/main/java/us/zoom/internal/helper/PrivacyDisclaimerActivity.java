/*
 * Shows a disclaimer screen. show puts a CustomizeInfo into the intent as an extra and starts this
 * activity, and onCreate reads it back to fill the title and text views; without the extra, the
 * views keep their layout text. The OK button only finishes the activity, which returns the user
 * to whatever was beneath it.
 */
package us.zoom.internal.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrozo.videobox.confapp.CustomizeInfo;

import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** Shows a disclaimer from the engine (title and text) until the user closes it. */
public class PrivacyDisclaimerActivity extends ZMActivity {
    private static final String EXTRA_CUSTOMIZE_INFO = "customizeInfo";

    public static void show(Context context, CustomizeInfo info) {
        Intent intent = new Intent(context, PrivacyDisclaimerActivity.class);
        intent.putExtra(EXTRA_CUSTOMIZE_INFO, info);
        // NEW_TASK lets show be called with a non-activity context, such as the application, which
        // cannot start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zm_sdk_privacy_disclaimer);
        CustomizeInfo info = (CustomizeInfo) getIntent().getSerializableExtra(EXTRA_CUSTOMIZE_INFO);
        // A missing or null extra skips filling the text but still wires the button, so the screen
        // can always be closed.
        if (info != null) {
            ((TextView) findViewById(R.id.txtDisclaimerTitle)).setText(info.getTitle());
            ((TextView) findViewById(R.id.txtDisclaimerText)).setText(info.getDescription());
        }
        findViewById(R.id.btnDisclaimerOk).setOnClickListener(v -> finish());
    }
}
