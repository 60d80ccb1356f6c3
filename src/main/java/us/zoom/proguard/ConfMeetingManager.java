package us.zoom.proguard;

import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;

/** The way to the meeting the user is in. */
public final class ConfMeetingManager {
    private static final ConfMeetingManager instance = new ConfMeetingManager();
    private IDefaultConfContext confContext;

    public static ConfMeetingManager getInstance() {
        return instance;
    }

    public synchronized IDefaultConfContext getConfContext() {
        if (confContext == null) {
            confContext = IDefaultConfContext.load();
        }
        return confContext;
    }
}
