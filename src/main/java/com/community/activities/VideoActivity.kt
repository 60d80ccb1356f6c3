/*
 * Plays one video full-screen with the platform's media controls.
 */
package com.community.activities

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

/** Plays the video at the RESOURCE_LINK extra. */
class VideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        setContentView(video)
        video.setMediaController(MediaController(this))
        // Without the extra, an empty URI is set and nothing plays. start may be called before
        // preparation, because VideoView begins playback once it is prepared.
        video.setVideoURI(Uri.parse(intent.getStringExtra("RESOURCE_LINK") ?: ""))
        video.start()
    }
}
