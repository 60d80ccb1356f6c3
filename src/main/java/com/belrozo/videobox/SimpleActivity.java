/*
 * Opens any fragment class in a bare activity started for a result. The caller's choices travel as
 * intent extras: the class name, its arguments, a keyboard mode and an animation kind. onCreate
 * reads them back to build the screen, and finish reads the animation kind again so the exit
 * mirrors the entry. All the public entry points build the same intent through intentFor and
 * differ only in who receives the result and whether a slide is asked for.
 */
package com.belrozo.videobox;

import android.app.Activity;
import android.content.Context;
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
    /**
     * intentFor writes these keys and onCreate and finish read them, so the names must match on
     * both sides.
     */
    private static final String EXTRA_FRAGMENT = "fragmentClass";
    private static final String EXTRA_ARGS = "fragmentArgs";
    private static final String EXTRA_SOFT_INPUT_MODE = "softInputMode";
    private static final String EXTRA_ANIM = "animType";

    /** animType 1 slides the screen in from the side (when animate), 0 keeps the default. */
    public static void show(ZMActivity activity, String fragmentClass, Bundle args, int requestCode,
                            boolean animate, int animType) {
        // The animation kind is stored as 0 when animate is false, so finish also plays no
        // slide-out for a screen that opened without one.
        activity.startActivityForResult(intentFor(activity, fragmentClass, args, 0, animate ? animType : 0), requestCode);
        slideIn(activity, animate, animType);
    }

    public static void show(Fragment fragment, String fragmentClass, Bundle args, int requestCode,
                            boolean animate, int animType) {
        show(fragment, fragmentClass, args, requestCode, 0, animate, animType);
    }

    /** softInputMode: the window's keyboard mode (WindowManager.LayoutParams.SOFT_INPUT_*), 0 the default. */
    public static void show(Fragment fragment, String fragmentClass, Bundle args, int requestCode, int softInputMode,
                            boolean animate, int animType) {
        fragment.startActivityForResult(intentFor(fragment.requireContext(), fragmentClass, args, softInputMode,
                animate ? animType : 0), requestCode);
        // Must come after the start call, since overridePendingTransition applies to the
        // transition just requested.
        slideIn(fragment.requireActivity(), animate, animType);
    }

    private static Intent intentFor(Context context, String fragmentClass, Bundle args, int softInputMode, int animType) {
        Intent intent = new Intent(context, SimpleActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        intent.putExtra(EXTRA_ARGS, args);
        intent.putExtra(EXTRA_SOFT_INPUT_MODE, softInputMode);
        intent.putExtra(EXTRA_ANIM, animType);
        return intent;
    }

    private static void slideIn(Activity activity, boolean animate, int animType) {
        if (animate && animType == 1) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int softInputMode = getIntent().getIntExtra(EXTRA_SOFT_INPUT_MODE, 0);
        // 0 means the caller asked for no mode, so the window keeps its default.
        if (softInputMode != 0) {
            getWindow().setSoftInputMode(softInputMode);
        }
        FrameLayout content = new FrameLayout(this);
        // The fixed id lets the fragment manager find the container again when the activity is
        // recreated.
        content.setId(R.id.simpleActivityContent);
        setContentView(content);
        // On recreation the fragment manager restores the fragment itself; adding another here
        // would put two copies in the container.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
            // The name must be a Fragment subclass that the default factory can build with a
            // no-argument constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            // commitNow adds the fragment, tagged with its class name, before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.simpleActivityContent, fragment, name).commitNow();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Kind 1 was stored only when the entry slid in, so the exit slides out to the right to
        // match.
        if (getIntent().getIntExtra(EXTRA_ANIM, 0) == 1) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }

    /** Opens the screen for a result to the fragment. */
    public static void showFromFragment(Fragment fragment, String fragmentClass, Bundle args, int requestCode) {
        if (fragment.getActivity() == null) {
            // An unattached fragment has no context to build the intent with, so nothing opens.
            return;
        }
        fragment.startActivityForResult(intentFor(fragment.getActivity(), fragmentClass, args, 0, 0), requestCode);
    }

    public static void showFromActivity(ZMActivity activity, String fragmentClass, Bundle args, int requestCode) {
        activity.startActivityForResult(intentFor(activity, fragmentClass, args, 0, 0), requestCode);
    }
}
