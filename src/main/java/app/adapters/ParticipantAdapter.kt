/*
 * Lists the participants of an audio room, each with a name and avatar read from the participant's
 * metadata JSON and with camera or speaker controls when showControls is set. The adapter works on
 * its own copy of the starting list, and addParticipant, replaceParticipant and removeParticipant
 * match entries by id and notify only the affected row. Each bind registers a callback with the
 * AudioRoomsActivity, keyed by position, that reapplies the control visibility for that row.
 */
package app.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.content.ImageLoader
import app.content.CommunityTextUtils
import models.Author
import com.community.activities.AudioRoomsActivity
import com.google.gson.Gson
import databinding.ParticipantItemBinding
import oj.Participant
import org.json.JSONObject
import java.util.ArrayList

class ParticipantAdapter(
    private val activity: AppCompatActivity,
    private val items: List<Participant>,
    private val showControls: Boolean
) :
    RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder>() {

    /**
     * A copy of items made in init; the add, replace and remove methods change only this copy,
     * never items.
     */
    private var visibleParticipants: ArrayList<Participant> = ArrayList()

    init {
        visibleParticipants.addAll(items)
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        try {
            val participant: Participant = visibleParticipants[position]

            // The name and avatar views are reset first because a recycled holder may still show
            // the previous participant.
            holder.binding.displayNameTxt.text = ""
            holder.binding.nameTxt.text = ""
            holder.binding.nameTxt.visibility = View.VISIBLE
            holder.binding.avatarImg.visibility = View.GONE

            applyControlVisibility(holder, participant)


            // The callback ignores its argument and reapplies visibility for the participant
            // captured at this bind. If the activity is not an AudioRoomsActivity the cast throws,
            // the catch below takes it, and the metadata step is skipped.
            val callback: (Participant) -> Unit = { par: Participant ->
                applyControlVisibility(
                    holder,
                    participant
                )
            }
            (activity as AudioRoomsActivity).getParticipantCallbacks().put(position, callback)

            // Invalid metadata JSON throws and is caught below. Without "userInfo" the name and
            // avatar views stay cleared.
            if (JSONObject(participant.metadata()).has("userInfo")) {
                // The metadata is parsed again here, and the userInfo value is turned back into a
                // JSON string for Gson to map onto Author.
                val userInfo = JSONObject(participant.metadata())[("userInfo")]
                Log.d("onBindViewHolder", "onBindViewHolder: $userInfo")

                val author = Gson().fromJson(
                    userInfo.toString(),
                    Author::class.java
                )
                holder.binding.nameTxt.visibility = View.VISIBLE
                holder.binding.avatarImg.visibility = View.GONE
                if (author != null) {
                    holder.binding.displayNameTxt.text = CommunityTextUtils.getDisplayName(author)
                    ImageLoader.load(
                        holder.binding.avatarImg,
                        author.avatarUrl,
                        holder.binding.nameTxt,
                        CommunityTextUtils.getDisplayName(author),
                        author.uuid
                    )
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Video wins over hidden: a participant with video on shows the toggle and camera even if
     * hidden. When showControls is false only the toggle is hidden, and the camera and speaker
     * views keep their current visibility.
     */
    private fun applyControlVisibility(holder: ParticipantViewHolder, participant: Participant) {
        if (showControls) {
            if (participant.isVideoOn()) {
                holder.binding.toggle.visibility = View.VISIBLE
                holder.binding.speaker.visibility = View.GONE
                holder.binding.cam.visibility = View.VISIBLE
            } else if (participant.isHidden()) {
                holder.binding.toggle.visibility = View.GONE
                holder.binding.cam.visibility = View.GONE
                holder.binding.speaker.visibility = View.GONE
            } else {
                holder.binding.toggle.visibility = View.VISIBLE
                holder.binding.cam.visibility = View.GONE
                holder.binding.speaker.visibility = View.VISIBLE
            }
        } else {
            holder.binding.toggle.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val view = ParticipantItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ParticipantViewHolder(view)
    }

    override fun getItemCount(): Int {
        return visibleParticipants.size
    }


    fun getParticipants() = visibleParticipants


    fun removeParticipant(participant: Participant) {
        // Participants are matched by id() rather than by object identity.
        val index: Int = visibleParticipants.indexOfFirst {
            it.id().equals(participant.id())
        }
        if (index >= 0) {
            visibleParticipants.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun replaceParticipant(participant: Participant) {
        val index: Int = visibleParticipants.indexOfFirst {
            it.id().equals(participant.id())
        }

        // Removing and re-adding at the same index keeps the participant's position in the list.
        if (index >= 0) {
            visibleParticipants.removeAt(index)
            visibleParticipants.add(index, participant)
            notifyItemChanged(index)
        }

    }

    fun addParticipant(participant: Participant) {
        val index: Int = visibleParticipants.indexOfFirst {
            it.id().equals(participant.id())
        }
        // A participant whose id is already listed is ignored, so repeated adds never create
        // duplicate rows.
        if (index < 0) {
            visibleParticipants.add(participant)
            participant.isHidden()
            notifyItemInserted(visibleParticipants.size - 1)
        }
    }


    class ParticipantViewHolder(val binding: ParticipantItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
    }
}
