/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the engine's voice-message player. The stand-in decodes nothing; it keeps the file it is
 * playing and where the sound goes (loudspeaker or earpiece).
 */
package com.belrozo.videobox.ptapp.mm;

public class IMAudioSessionMgr {
    private static final IMAudioSessionMgr instance = new IMAudioSessionMgr();
    private String playingPath;
    private boolean loudspeaker = true;

    public static IMAudioSessionMgr getInstance() {
        return instance;
    }

    public boolean playVoice(String filePath) {
        playingPath = filePath;
        return filePath != null;
    }

    public void stopPlaySoundFile() {
        playingPath = null;
    }

    public void setLoudspeakerStatus(boolean on) {
        loudspeaker = on;
    }
}
