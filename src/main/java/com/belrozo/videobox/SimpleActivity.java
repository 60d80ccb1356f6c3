package com.belrozo.videobox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * Hosts one of the meeting SDK's screens, a fragment named by its class, with its arguments; the
 * fragment's result goes back to the caller through the activity's result.
 */
public class SimpleActivity extends ZMActivity {
    private static final String EXTRA_FRAGMENT = "fragmentClass";
    private static final String EXTRA_ARGS = "fragmentArgs";
    private static final String EXTRA_ANIM = "animType";

    /** animType 1 slides the screen in from the side (when animate), 0 keeps the default. */
    public static void show(ZMActivity activity, String fragmentClass, Bundle args, int requestCode,
                            boolean animate, int animType) {
        activity.startActivityForResult(intentFor(activity, fragmentClass, args, animate ? animType : 0), requestCode);
        if (animate && animType == 1) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    private static Intent intentFor(ZMActivity activity, String fragmentClass, Bundle args, int animType) {
        Intent intent = new Intent(activity, SimpleActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        intent.putExtra(EXTRA_ARGS, args);
        intent.putExtra(EXTRA_ANIM, animType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.simpleActivityContent);
        setContentView(content);
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.simpleActivityContent, fragment, name).commitNow();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (getIntent().getIntExtra(EXTRA_ANIM, 0) == 1) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }
}
