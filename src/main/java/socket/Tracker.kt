/*
 * Polls the community events endpoint on a daemon thread every 300 ms and turns each returned JSON
 * event into a model object posted on EventBus, alongside connection changes. startTracking first
 * fetches the newest event marker on the single sender thread. The listener thread waits for that
 * marker and then pages forward, passing each response's last value back as after. Message,
 * reaction and removal sends are queued on that same sender thread, so they run one at a time in
 * call order. stopTracking clears listener, which ends the loop and interrupts its sleep.
 */
package socket

import android.util.Log
import com.google.gson.Gson
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import models.Asset
import models.BlockUnBlockUser
import models.LinkPreview
import models.LinkPreviewUpdate
import models.Member
import models.Message
import models.MessageDeleted
import models.Reaction
import models.ReplyToggled
import network.ApiClient
import network.ApiService
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The community socket client. While tracking, it keeps a connection to the community API's event
 * stream and posts each event on EventBus (messages, reactions, deletions, link previews, reply
 * toggles, block changes), with CONNECTED and DISCONNECTED as the connection comes and goes;
 * sends go out on the same client.
 */
object Tracker {
    private const val TAG = "Tracker"
    private const val POLL_MILLIS = 300L
    private val gson = Gson()
    private val sender = Executors.newSingleThreadExecutor()
    private var listener: Thread? = null
    /**
     * null means no state has been posted yet, so the first poll after a start always posts
     * CONNECTED or DISCONNECTED.
     */
    private var connected: Boolean? = null

    /**
     * Each use asks ApiClient for a client and creates a fresh ApiService from it.
     */
    private val api: ApiService
        get() = ApiClient.getClient(false).create(ApiService::class.java)

    @Synchronized
    fun startTracking() {
        // A second start while a listener exists does nothing.
        if (listener != null) return
        connected = null
        // The stream's starting point is taken on the sending thread, so that whatever is sent
        // after tracking starts comes back on the stream.
        val start = sender.submit(Callable { startingPoint() })
        val thread = Thread({ listen(start) }, "community-socket")
        listener = thread
        thread.isDaemon = true
        thread.start()
    }

    @Synchronized
    fun stopTracking() {
        listener?.interrupt()
        listener = null
    }

    /**
     * Asks for events with no after and keeps only the last marker. Any failure gives null.
     */
    private fun startingPoint(): Long? = try {
        JSONObject(api.getEvents(null).execute().body()!!.string()).getLong("last")
    } catch (e: Exception) {
        null
    }

    private fun listen(start: Future<Long?>) {
        var after: Long? = try {
            start.get()
        } catch (e: Exception) {
            null
        }
        val me = Thread.currentThread()
        // The loop runs only while this thread is still the registered listener. After
        // stopTracking, or a stop followed by a new start, an old thread ends at its next check.
        while (listener === me) {
            try {
                val response = api.getEvents(after).execute()
                if (!response.isSuccessful) throw IllegalStateException("events: " + response.code())
                val body = JSONObject(response.body()!!.string())
                setConnected(true)
                val events = body.getJSONArray("events")
                for (i in 0 until events.length()) {
                    try {
                        deliver(events.getJSONObject(i))
                    } catch (e: Exception) {
                        Log.d(TAG, "event skipped: " + e.message)
                    }
                }
                // after moves on only when the whole page was read. A failed poll keeps it, so the
                // same range is asked for again 300 ms later. A single bad event is logged and
                // skipped without losing the rest.
                after = body.getLong("last")
            } catch (e: Exception) {
                Log.d(TAG, "socket: " + e.message)
                setConnected(false)
            }
            try {
                Thread.sleep(POLL_MILLIS)
            } catch (e: InterruptedException) {
                // An interrupt from stopTracking during the sleep ends the thread at once.
                return
            }
        }
    }

    private fun setConnected(now: Boolean) {
        // Posts only on a change, and never once listener is cleared, so no connection event
        // follows a stop.
        if (connected != now && listener != null) {
            connected = now
            EventBus.getDefault().post(if (now) SocketEventsEnum.CONNECTED else SocketEventsEnum.DISCONNECTED)
        }
    }

    private fun deliver(event: JSONObject) {
        val data = event.getJSONObject("data").toString()
        // An event of any other type is dropped without posting.
        val type = when (event.getString("type")) {
            "message" -> Message::class.java
            "reaction" -> Reaction::class.java
            "deleted" -> MessageDeleted::class.java
            "link" -> LinkPreviewUpdate::class.java
            "replies" -> ReplyToggled::class.java
            "block" -> BlockUnBlockUser::class.java
            else -> return
        }
        EventBus.getDefault().post(gson.fromJson(data, type))
    }

    /**
     * The call is built and run later on the sender thread. A refusal or exception is only logged,
     * and nothing reaches the caller.
     */
    private fun send(what: String, call: () -> retrofit2.Call<*>) {
        sender.execute {
            try {
                val response = call().execute()
                if (!response.isSuccessful) Log.d(TAG, "$what refused: " + response.code())
            } catch (e: Exception) {
                Log.d(TAG, "$what failed: " + e.message)
            }
        }
    }

    fun sendMessage(
        text: String?,
        channelUuid: String?,
        parentUuid: String?,
        attachments: ArrayList<Asset>,
        mentions: List<Member>?,
        linkPreviews: ArrayList<LinkPreview>?
    ) {
        val assets = gson.toJson(ArrayList(attachments))
        // Each mention is sent as its id, or as its username when the id is null. Null mentions
        // send an empty JSON array.
        val mentionIds = gson.toJson(mentions?.map { it.id ?: it.username } ?: emptyList<String>())
        val links = gson.toJson(linkPreviews ?: ArrayList<LinkPreview>())
        send("message") { api.sendMessage(channelUuid, parentUuid, text, assets, mentionIds, links) }
    }

    /** code is the emoji's hex code points, bare or as an HTML entity. */
    fun sendReaction(emojiName: String?, channelUuid: String?, messageUuid: String?, code: String?) {
        // Example: "&#x1f44d;" becomes "1f44d", and a bare "1f44d" passes through unchanged.
        val hex = code?.replace("&#x", "")?.replace(";", "")
        send("reaction") { api.sendReaction(channelUuid, messageUuid, emojiName, hex) }
    }

    fun removeReaction(reactionUuid: String?, channelUuid: String?) {
        send("reaction removal") { api.removeReaction(reactionUuid, channelUuid) }
    }
}
