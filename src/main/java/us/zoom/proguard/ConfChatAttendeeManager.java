package us.zoom.proguard;

import com.belrozo.videobox.view.ConfChatAttendeeItem;

/** Remembers the meeting chat's last "send to" choice for the next time the input opens. */
public final class ConfChatAttendeeManager {
    private static final ConfChatAttendeeManager instance = new ConfChatAttendeeManager();
    private ConfChatAttendeeItem lastSelectedItem;

    public static ConfChatAttendeeManager getInstance() {
        return instance;
    }

    public ConfChatAttendeeItem getLastSelectedItem() {
        return lastSelectedItem;
    }

    public void setLastSelectedItem(ConfChatAttendeeItem item) {
        lastSelectedItem = item;
    }
}
