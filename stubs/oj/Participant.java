/*
 * Stand-in for a participant of the audio-room service, which can't be had here: who is in a room,
 * with the metadata JSON they joined with and whether their camera is on or they are hidden.
 */
package oj;

public final class Participant {
    private final Object id;
    private final String metadata;
    private final boolean videoOn;
    private final boolean hidden;

    public Participant(Object id, String metadata, boolean videoOn, boolean hidden) {
        this.id = id;
        this.metadata = metadata;
        this.videoOn = videoOn;
        this.hidden = hidden;
    }

    public Object id() {
        return id;
    }

    public String metadata() {
        return metadata;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public boolean isHidden() {
        return hidden;
    }
}
