/*
 * Introduces a channel using the Channel passed to newInstance, which travels in the fragment's
 * arguments so it survives recreation. onViewCreated reads it back and fills in the title and
 * description views.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sebt.courses.R
import models.Channel

/** Shown in a channel with no messages yet: what the channel is for. */
class ChannelOnboardingFragment : Fragment() {

    companion object {
        fun newInstance(channel: Channel): ChannelOnboardingFragment {
            val fragment = ChannelOnboardingFragment()
            // Parcelled under CHANNEL, the same key onViewCreated reads.
            fragment.arguments = Bundle().apply { putParcelable("CHANNEL", channel) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_channel_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null if the fragment was created without newInstance, in which case both texts fall back
        // to their defaults.
        val channel = arguments?.getParcelable<Channel>("CHANNEL")
        // Prints the emoji, a space, then the name. A channel named general with no emoji shows "#
        // general", and with no channel at all the title is "# ".
        view.findViewById<TextView>(R.id.txt_onboarding_title).text =
            (channel?.emoji ?: "#") + " " + (channel?.name ?: "")
        view.findViewById<TextView>(R.id.txt_onboarding_description).text =
            channel?.description ?: "Be the first to post in this channel."
    }
}
