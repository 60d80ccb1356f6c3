/*
 * Stand-in for the community's event reporting: channel opens are logged; a granted audio
 * permission runs what waits on it.
 */
package network

import android.util.Log

object CommunityEvents {
    fun onChannelOpened(entityUuid: String?, channelUuid: String?) {
        Log.d("CommunityEvents", "channel opened: $entityUuid/$channelUuid")
    }

    fun onAudioPermissionGranted(granted: () -> Unit) {
        granted()
    }
}
