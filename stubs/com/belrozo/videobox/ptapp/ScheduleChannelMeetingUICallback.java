/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the hub that hands the engine's channel-meeting callbacks to every registered listener.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public class ScheduleChannelMeetingUICallback {
    public interface IZoomScheduleChannelMeetingUIListener {
        void OnMeetingMemberChanged(IMProtos.ChannelMeetingEvent event);
    }

    public static class SimpleScheduleChannelMeetingUIListener implements IZoomScheduleChannelMeetingUIListener {
        @Override
        public void OnMeetingMemberChanged(IMProtos.ChannelMeetingEvent event) {
        }
    }

    private static final ScheduleChannelMeetingUICallback instance = new ScheduleChannelMeetingUICallback();
    private final List<IZoomScheduleChannelMeetingUIListener> listeners = new ArrayList<>();

    public static ScheduleChannelMeetingUICallback getInstance() {
        return instance;
    }

    public void addListener(IZoomScheduleChannelMeetingUIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IZoomScheduleChannelMeetingUIListener listener) {
        listeners.remove(listener);
    }

    /** The engine's callback after members joined or left a channel's meeting. */
    public void OnMeetingMemberChanged(IMProtos.ChannelMeetingEvent event) {
        for (IZoomScheduleChannelMeetingUIListener listener : new ArrayList<>(listeners)) {
            listener.OnMeetingMemberChanged(event);
        }
    }
}
