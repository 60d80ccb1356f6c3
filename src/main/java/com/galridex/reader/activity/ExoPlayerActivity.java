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
        // Orientation 1 is portrait, where only flag 4 (SYSTEM_UI_FLAG_FULLSCREEN) is applied; any
        // other orientation uses the fuller hideSystemUi set.
        if (getResources().getConfiguration().orientation == 1) {
            getWindow().getDecorView().setSystemUiVisibility(4);
        } else {
            hideSystemUi();
        }
    }

    public void enterPipMode() {
        if (Build.VERSION.SDK_INT >= 26) {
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
        PlayerFragment playerFragment2 = this.playerFragment;
        if (playerFragment2 != null) {
            playerFragment2.pausePlayback();
        }
    }

    public void stopPlayback() {
        PlayerFragment playerFragment2 = this.playerFragment;
        if (playerFragment2 != null) {
            playerFragment2.stopPlayback();
        }
    }

    public void resumePlayback() {
        PlayerFragment playerFragment2 = this.playerFragment;
        if (playerFragment2 != null) {
            playerFragment2.resumePlayback();
        }
    }

    public Bundle savedInstanceState;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        PlayerFragment playerFragment2 = this.playerFragment;
        if (playerFragment2 != null) {
            // The player fragment gets the event first; default dispatch runs only when it does
            // not consume it.
            return playerFragment2.handleKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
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
        PlayerFragment playerFragment2 = this.playerFragment;
        if (playerFragment2 != null) {
            // When a player fragment exists, super is never called, so the fragment alone decides
            // whether Back closes the screen.
            playerFragment2.handleBackPressed();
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
        PlayerBinding c = PlayerBinding.inflate(getLayoutInflater());
        this.binding = c;
        setContentView(c.getRoot());
        this.savedInstanceState = bundle;
        PlayerFragment m4 = PlayerFragment.newInstance();
        this.playerFragment = m4;
        // The player is placed into top_section and the controls into bottom_section.
        getSupportFragmentManager().beginTransaction().add(R.id.top_section, m4).commit();
        ControlsFragment J3 = ControlsFragment.newInstance();
        this.controlsFragment = J3;
        getSupportFragmentManager().beginTransaction().add(R.id.bottom_section, J3).commit();
        // 128 is FLAG_KEEP_SCREEN_ON, which stops the display from sleeping during playback.
        getWindow().addFlags(128);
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
    public void onPictureInPictureModeChanged(boolean z, Configuration configuration) {
        // On leaving picture-in-picture the media_control receiver is unregistered and cleared; on
        // entering, a new one is registered before the player is told.
        if (!z) {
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
        super.onPictureInPictureModeChanged(z, configuration);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        PlayerFragment playerFragment2 = this.playerFragment;
        if (playerFragment2 != null) {
            playerFragment2.onPermissionsResult(iArr);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        PlayerFragment playerFragment2 = this.playerFragment;
        if (playerFragment2 != null) {
            playerFragment2.saveState(bundle);
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving through Home or Recents moves the player into picture-in-picture instead of
        // pausing it.
        if (Build.VERSION.SDK_INT >= 26) {
            enterPipMode();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        // In landscape, system UI is hidden again whenever window focus returns.
        if (!(getResources().getConfiguration().orientation == 1 || !z)) {
            hideSystemUi();
        }
        super.onWindowFocusChanged(z);
    }
}
