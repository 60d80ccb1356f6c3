package us.zoom.proguard;

import com.belrozo.videobox.confapp.qa.ZoomQAComponent;

/** The webinar Q&A component of the meeting. */
public final class ZoomQAHelper {
    private ZoomQAHelper() {
    }

    public static ZoomQAComponent getQAComponent() {
        return new ZoomQAComponent(CmmUserListHelper.getUserList());
    }
}
