/*
 * Robolectric test that launches ExoPlayerActivity with the intent built for a video not on
 * YouTube. It checks that the activity's VideoView receives the full data URI and starts, and that
 * the title is shown. It then checks that the play_pause control toggles between pause and play,
 * and that a "finish_activity" broadcast finishes the activity.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.galridex.reader.activity.ExoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** The intent LibraryEndLevelVideoListActivity builds for a video that is not on YouTube. */
    private static Intent videoIntent(String url) {
        // The assertion on the video's URI expects this exact query after the URL, so the two must
        // change together.
        return new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
                .setData(Uri.parse(url + "?authToken=t&userId=1&orgId=1"))
                .putExtra("ITEM_ID", "v1")
                .putExtra("ITEM_TITLE", "Sorting in five minutes")
                .putExtra("ITEM_TYPE", "videos")
                .putExtra("INDEX", "")
                .setAction("com.google.android.exoplayer.demo.action.VIEW");
    }

    @Test
    public void aVideoStartsPausesFromTheControlsAndClosesOnTheFinishBroadcast() {
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class,
                videoIntent("http://localhost:8080/videos/v1.mp4")).setup().get();
        // Reaches the VideoView by position, as the first child of the first child of top_section,
        // so any change to that layout's nesting breaks this cast.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(R.id.top_section)).getChildAt(0)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://localhost:8080/videos/v1.mp4?authToken=t&userId=1&orgId=1", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals("Sorting in five minutes", ((android.widget.TextView) player.findViewById(R.id.video_title)).getText().toString());

        // The state goes from START to PAUSE after one click and back to playing after a second
        // one, so the control toggles rather than only pausing.
        player.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(video.isPlaying());

        assertFalse(player.isFinishing());
        player.sendBroadcast(new Intent("finish_activity"));
        // The broadcast is delivered only once the main looper runs its queued work; without this
        // idle, isFinishing would still be false.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }
}
