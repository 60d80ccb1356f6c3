package us.zoom.proguard;

import java.util.ArrayList;
import java.util.List;

/** Data handed between the SDK's screens. */
public final class EventDataCenter {
    private EventDataCenter() {
    }

    /** A draft saved for a chat: the files the user had picked. */
    public static class EventData {
        private final List<String> filePaths;

        public EventData(List<String> filePaths) {
            this.filePaths = filePaths == null ? new ArrayList<>() : new ArrayList<>(filePaths);
        }

        public List<String> getFilePaths() {
            return filePaths;
        }
    }
}
