package com.community.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ParticipantAdapter
import app.content.AppSession
import com.sebt.courses.R
import models.Channel
import oj.Participant
import org.json.JSONObject

/**
 * The audio room of the channel in the CHANNEL extra. The signed-in user joins it on opening, with
 * their name and avatar as the participant's "userInfo" metadata.
 */
class AudioRoomsActivity : AppCompatActivity() {
    /** Per row position, what redraws that row when its participant changes. */
    private val participantCallbacks = HashMap<Int, (Participant) -> Unit>()

    fun getParticipantCallbacks(): MutableMap<Int, (Participant) -> Unit> = participantCallbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getParcelableExtra<Channel>("CHANNEL")?.name
        val userInfo = JSONObject().put("uuid", AppSession.getUserId()).put("name", AppSession.getUserName())
            .put("avatarUrl", AppSession.getUserAvatar())
        val self = Participant(AppSession.getUserId(), JSONObject().put("userInfo", userInfo).toString(), false, false)
        val stage = RecyclerView(this)
        stage.id = R.id.rv_stage
        stage.layoutManager = GridLayoutManager(this, 3)
        stage.adapter = ParticipantAdapter(this, listOf(self), true)
        setContentView(stage)
    }
}
