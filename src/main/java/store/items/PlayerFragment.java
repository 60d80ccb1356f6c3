/*
 * Plays the activity intent's video in a VideoView and keeps its position and play-or-pause state
 * across pauses, recreation, new intents and picture-in-picture. onResume loads the URI when none
 * is loaded or handleNewIntent asked for a reload, and otherwise just restarts playback. onPause
 * records the position unless picture-in-picture is active. The public methods handle keys, back,
 * rotation, new intents, picture-in-picture changes, permission results and state saving, all
 * through the same fields.
 */
package store.items;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.ExoPlayerActivity;

/**
 * The player of ExoPlayerActivity: plays the video URI the activity was started with in a
 * VideoView, keeping its position across a recreation and through picture-in-picture.
 */
public class PlayerFragment extends Fragment {
    private static final String POSITION = "PLAYER_POSITION";
    private static final String PLAYING = "PLAYER_PLAYING";
    private VideoView videoView;
    /**
     * The URI now loaded in the view. null means nothing is loaded, so the next onResume or
     * resumePlayback loads again.
     */
    private Uri playing;
    private boolean inPip;
    private boolean reload;
    /**
     * Playback position in milliseconds, which the next load seeks to.
     */
    private int position;
    private boolean playWhenReady = true;

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // State comes from the activity's saved bundle, as written by saveState. Without one,
        // playback starts at 0 and plays.
        Bundle saved = ((ExoPlayerActivity) requireActivity()).savedInstanceState;
        if (saved != null) {
            position = saved.getInt(POSITION);
            playWhenReady = saved.getBoolean(PLAYING, true);
        }
        FrameLayout frame = new FrameLayout(requireContext());
        videoView = new VideoView(requireContext());
        frame.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        updateLayoutForOrientation();
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload is cleared before loading, so one new intent causes exactly one reload.
        if (playing == null || reload) {
            reload = false;
            initializePlayer();
        } else if (playWhenReady) {
            videoView.start();
        }
    }

    /** Leaving for picture-in-picture pauses the activity first, while the video must play on. */
    @Override
    public void onPause() {
        boolean enteringPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && requireActivity().isInPictureInPictureMode();
        // In or entering picture-in-picture, the video keeps playing and nothing is recorded.
        // Otherwise the position and whether it was playing are kept for onResume.
        if (!inPip && !enteringPip && videoView != null) {
            position = videoView.getCurrentPosition();
            playWhenReady = videoView.isPlaying();
            videoView.pause();
        }
        super.onPause();
    }

    /** Opens the activity's video; a local file waits for the storage permission first. */
    private void initializePlayer() {
        Uri uri = requireActivity().getIntent().getData();
        if (uri == null) {
            return;
        }
        // Only file URIs need the permission. The answer arrives through onPermissionsResult,
        // which either retries this method or closes the activity.
        if ("file".equals(uri.getScheme()) && ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return;
        }
        playing = uri;
        videoView.setVideoURI(uri);
        // Seeks to the kept position, for example 42000 after a pause at 42 s, then plays only if
        // it was playing.
        videoView.seekTo(position);
        if (playWhenReady) {
            videoView.start();
        }
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void pausePlayback() {
        playWhenReady = false;
        videoView.pause();
    }

    public void stopPlayback() {
        playWhenReady = false;
        position = 0;
        videoView.stopPlayback();
        // Clearing playing and position means the next resume loads the video again from the
        // start.
        playing = null;
    }

    public void resumePlayback() {
        playWhenReady = true;
        if (playing == null) {
            initializePlayer();
        } else {
            videoView.start();
        }
    }

    /** Play/pause and stop keys of a keyboard or headset; other keys go on to the activity. */
    public boolean handleKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && code != KeyEvent.KEYCODE_SPACE
                && code != KeyEvent.KEYCODE_MEDIA_PLAY && code != KeyEvent.KEYCODE_MEDIA_PAUSE
                && code != KeyEvent.KEYCODE_MEDIA_STOP) {
            return false;
        }
        // Both the down and the up of a handled key are consumed, but only the down acts, so one
        // press toggles once. PLAY always resumes and PAUSE always pauses, while PLAY_PAUSE and
        // SPACE toggle on the current state.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (code == KeyEvent.KEYCODE_MEDIA_STOP) {
                stopPlayback();
            } else if (code == KeyEvent.KEYCODE_MEDIA_PAUSE || (code != KeyEvent.KEYCODE_MEDIA_PLAY && isPlaying())) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
        return true;
    }

    /** Back stops the video and closes the player. */
    public void handleBackPressed() {
        stopPlayback();
        requireActivity().finish();
    }

    /** The video fills the screen in landscape and keeps its own height in portrait. */
    public void updateLayoutForOrientation() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        videoView.setLayoutParams(params);
    }

    /** A new video: the current one stops, and the new intent's video opens on resume. */
    public void handleNewIntent() {
        stopPlayback();
        playWhenReady = true;
        reload = true;
    }

    public void onPipEntered() {
        inPip = true;
    }

    public void onPipExited() {
        inPip = false;
    }

    public void onPermissionsResult(int[] grantResults) {
        // Only the first result is checked, since only one permission is asked for. A refusal or
        // an empty result closes the player.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            requireActivity().finish();
        }
    }

    public void saveState(Bundle bundle) {
        if (videoView != null) {
            // With nothing loaded, for example while still waiting for the permission, the view
            // has no useful position, so the kept one is saved.
            bundle.putInt(POSITION, playing == null ? position : videoView.getCurrentPosition());
            bundle.putBoolean(PLAYING, playWhenReady);
        }
    }
}
