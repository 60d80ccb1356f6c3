/*
 * Stand-in for the meeting SDK's native conference engine (outside code that can't be had here): it
 * keeps whether raw audio, video and share data are handed over in heap memory.
 */
package us.zoom.internal;

public class RTCConference {
    private static final RTCConference instance = new RTCConference();
    private boolean audioRawDataUseHeap;
    private boolean videoRawDataUseHeap;
    private boolean shareRawDataUseHeap;

    public static RTCConference getInstance() {
        return instance;
    }

    public void setAudioRawDataUseHeap(boolean useHeap) {
        audioRawDataUseHeap = useHeap;
    }

    public void setVideoRawDataUseHeap(boolean useHeap) {
        videoRawDataUseHeap = useHeap;
    }

    public void setShareRawDataUseHeap(boolean useHeap) {
        shareRawDataUseHeap = useHeap;
    }
}
