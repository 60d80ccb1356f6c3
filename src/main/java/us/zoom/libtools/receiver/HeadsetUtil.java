/*
 * Reports whether sound goes to a headset by asking the system AudioManager on each call, through
 * the application's global instance. The singleton keeps no state of its own, so each answer
 * reflects the route at that moment.
 */
package us.zoom.libtools.receiver;

import android.content.Context;
import android.media.AudioManager;

import com.belrozo.videobox.VideoBoxApplication;

/** Whether a headset takes the sound: a wired one or a Bluetooth one. */
public class HeadsetUtil {
    private static final HeadsetUtil instance = new HeadsetUtil();

    public static HeadsetUtil getInstance() {
        return instance;
    }

    private AudioManager audioManager() {
        return (AudioManager) VideoBoxApplication.getNonNullInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isWiredHeadsetOn() {
        AudioManager am = audioManager();
        // A missing audio service reads as no headset instead of throwing.
        return am != null && am.isWiredHeadsetOn();
    }

    public boolean isBluetoothHeadsetOn() {
        AudioManager am = audioManager();
        // Either Bluetooth route counts: A2DP, used for media, or SCO, used for call audio.
        return am != null && (am.isBluetoothA2dpOn() || am.isBluetoothScoOn());
    }
}
