/*
 * Hosts a video player split into PlayerFragment (top section) and ControlsFragment (bottom
 * section). Key, back, permission, save-state and new-intent events are forwarded to the player
 * fragment, and orientation changes to both fragments. It hides system UI according to
 * orientation, keeps the screen on, enters picture-in-picture on API 26+ when the user leaves, and
 * closes on a "finish_activity" broadcast. Once picture-in-picture has been exited,
 * exitedPictureInPicture makes finish() remove the whole task.
 */
package com.galridex.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.sebt.courses.R;

import store.items.ControlsFragment;
import store.items.PlayerFragment;

import app.courses.databinding.PlayerBinding;

public class ExoPlayerActivity extends AppCompatActivity {
    /**
     * Registered in onCreate for the "finish_activity" action, so any matching broadcast closes
     * the player.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity")) {
                ExoPlayerActivity.this.finish();
            }
        }
    };
    /**
     * Set the first time picture-in-picture is left and never cleared.
     */
    private boolean exitedPictureInPicture;
    PlayerBinding binding;
    ControlsFragment controlsFragment;
    private BroadcastReceiver pipReceiver;
    PlayerFragment playerFragment;

    private void updateSystemUi() {
        // In portrait only SYSTEM_UI_FLAG_FULLSCREEN is applied; any
        // other orientation uses the fuller hideSystemUi set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            hideSystemUi();
        }
    }

    public void enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode();
        }
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(7430);
    }

    /**
     * This and the two methods below do nothing when no player fragment exists.
     */
    public void pausePlayback() {
        if (this.playerFragment != null) {
            this.playerFragment.pausePlayback();
        }
    }

    public void stopPlayback() {
        if (this.playerFragment != null) {
            this.playerFragment.stopPlayback();
        }
    }

    public void resumePlayback() {
        if (this.playerFragment != null) {
            this.playerFragment.resumePlayback();
        }
    }

    public Bundle savedInstanceState;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (this.playerFragment != null) {
            // The player fragment gets the event first; default dispatch runs only when it does
            // not consume it.
            return this.playerFragment.handleKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void finish() {
        // After picture-in-picture has been exited, finishAndRemoveTask also drops the task from
        // recents instead of only ending the activity.
        if (this.exitedPictureInPicture) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.playerFragment != null) {
            // When a player fragment exists, super is never called, so the fragment alone decides
            // whether Back closes the screen.
            this.playerFragment.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSystemUi();
        // Both fragments are created in onCreate, before any configuration change can be
        // delivered.
        this.playerFragment.updateLayoutForOrientation();
        this.controlsFragment.updateLayoutForOrientation();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = PlayerBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.savedInstanceState = bundle;
        this.playerFragment = PlayerFragment.newInstance();
        // The player is placed into top_section and the controls into bottom_section.
        getSupportFragmentManager().beginTransaction().add(R.id.top_section, this.playerFragment).commit();
        this.controlsFragment = ControlsFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.bottom_section, this.controlsFragment).commit();
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerReceiver(this.finishReceiver, new IntentFilter("finish_activity"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment is notified before setIntent, so at that point getIntent() still returns
        // the previous intent.
        this.playerFragment.handleNewIntent();
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home, so the toolbar Up button behaves like Back.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        // On leaving picture-in-picture the media_control receiver is unregistered and cleared; on
        // entering, a new one is registered before the player is told.
        if (!isInPictureInPictureMode) {
            this.exitedPictureInPicture = true;
            this.playerFragment.onPipExited();
            unregisterReceiver(this.pipReceiver);
            this.pipReceiver = null;
        } else {
            this.pipReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "media_control".equals(intent.getAction())) {
                        intent.getIntExtra("control_type", 0);
                    }
                }
            };
            registerReceiver(this.pipReceiver, new IntentFilter("media_control"));
            this.playerFragment.onPipEntered();
        }
        // If the change arrives while the activity is only CREATED (stopped), the player's back
        // handling runs as though Back had been pressed.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            this.playerFragment.handleBackPressed();
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, configuration);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.playerFragment != null) {
            this.playerFragment.onPermissionsResult(grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.playerFragment != null) {
            this.playerFragment.saveState(bundle);
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving through Home or Recents moves the player into picture-in-picture instead of
        // pausing it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPipMode();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In landscape, system UI is hidden again whenever window focus returns.
        if (!(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || !hasFocus)) {
            hideSystemUi();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
