package network

import android.util.Log

/**
 * Stand-in for the community's event reporting: channel opens are logged; a granted audio
 * permission runs what waits on it.
 */
object CommunityEvents {
    fun onChannelOpened(entityUuid: String?, channelUuid: String?) {
        Log.d("CommunityEvents", "channel opened: $entityUuid/$channelUuid")
    }

    fun onAudioPermissionGranted(granted: () -> Unit) {
        granted()
    }
}
