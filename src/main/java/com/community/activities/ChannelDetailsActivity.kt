/*
 * Builds the page in code: a description, a button to the channel's audio room, and two
 * equal-height containers that the files and members fragments fill for the same channel.
 */
package com.community.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.ChannelMembersFragment
import app.ui.RecentFilesFragment
import com.sebt.courses.R
import models.Channel

/** A channel's details for the channel in the CHANNEL extra: its name, description, files and members, and its audio room. */
class ChannelDetailsActivity : AppCompatActivity() {
    var channel: Channel? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channel = intent.getParcelableExtra("CHANNEL")
        val page = LinearLayout(this)
        page.orientation = LinearLayout.VERTICAL
        val text = TextView(this)
        text.setPadding(32, 32, 32, 32)
        // A missing channel or description shows an empty text.
        text.text = (channel?.description ?: "")
        page.addView(text)
        val audioRoom = Button(this)
        audioRoom.id = R.id.ib_audio_room
        audioRoom.text = "Audio room"
        audioRoom.setOnClickListener {
            // The channel is passed on under the same extra, even when it is null.
            startActivity(Intent(this, AudioRoomsActivity::class.java).putExtra("CHANNEL", channel))
        }
        page.addView(audioRoom)
        val files = FrameLayout(this)
        files.id = android.R.id.list
        // Height 0 with weight 1 in both containers splits the remaining height equally between
        // files and members.
        page.addView(files, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val members = FrameLayout(this)
        members.id = android.R.id.list_container
        page.addView(members, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(page)
        title = channel?.name
        val shown = channel
        // On recreation the fragment manager restores both fragments into the containers with
        // these fixed ids, so adding them again would stack duplicates. With no channel, nothing
        // is added.
        if (savedInstanceState == null && shown != null) {
            supportFragmentManager.beginTransaction().add(files.id, RecentFilesFragment.newInstance(shown))
                .add(members.id, ChannelMembersFragment.newInstance(shown)).commit()
        }
    }
}
