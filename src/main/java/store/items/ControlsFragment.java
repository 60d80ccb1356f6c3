/*
 * Shows the video title and a play/pause button below the player, and hides itself in landscape.
 * The button asks the PlayerFragment in top_section whether it is playing, then tells
 * ExoPlayerActivity to pause or resume. It relabels itself with the action the next tap will take.
 */
package store.items;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.ExoPlayerActivity;
import com.sebt.courses.R;

/**
 * The controls below the video: its title (ITEM_TITLE) and a play/pause button that works the
 * player through ExoPlayerActivity. Hidden in landscape, where the video fills the screen.
 */
public class ControlsFragment extends Fragment {
    private View controls;
    private Button playPause;

    public static ControlsFragment newInstance() {
        return new ControlsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        controls = inflater.inflate(R.layout.player_controls, container, false);
        ((TextView) controls.findViewById(R.id.video_title)).setText(requireActivity().getIntent().getStringExtra("ITEM_TITLE"));
        playPause = controls.findViewById(R.id.play_pause);
        playPause.setOnClickListener(v -> {
            ExoPlayerActivity player = (ExoPlayerActivity) requireActivity();
            // The player must already sit in R.id.top_section of the same fragment manager when
            // the button is tapped.
            PlayerFragment playerFragment = (PlayerFragment) getParentFragmentManager().findFragmentById(R.id.top_section);
            if (playerFragment.isPlaying()) {
                player.pausePlayback();
                playPause.setText(R.string.play);
            } else {
                player.resumePlayback();
                playPause.setText(R.string.pause);
            }
        });
        updateLayoutForOrientation();
        return controls;
    }

    /**
     * Reads the current configuration on every call, so it can be called again after a rotation.
     * controls must exist, so this works only after onCreateView.
     */
    public void updateLayoutForOrientation() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        controls.setVisibility(landscape ? View.GONE : View.VISIBLE);
    }
}
