package com.community.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import models.Channel

/** A channel's details, for the channel in the CHANNEL extra. */
class ChannelDetailsActivity : AppCompatActivity() {
    var channel: Channel? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channel = intent.getParcelableExtra("CHANNEL")
        val text = TextView(this)
        text.setPadding(32, 32, 32, 32)
        text.text = (channel?.name ?: "") + "\n" + (channel?.description ?: "")
        setContentView(text)
        title = channel?.name
    }
}
