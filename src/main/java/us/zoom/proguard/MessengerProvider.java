package us.zoom.proguard;

import com.belrozo.videobox.ptapp.ZmPTApp;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

/** The signed-in messenger of the engine and its parts; null while there is none. */
public final class MessengerProvider {
    private MessengerProvider() {
    }

    public static ZoomMessenger getZoomMessenger() {
        return ZmPTApp.getInstance().getZoomMessenger();
    }

    public static ZoomMessageTemplate getMessageTemplate() {
        ZoomMessenger messenger = getZoomMessenger();
        return messenger == null ? null : messenger.getMessageTemplate();
    }

    public static MMFileContentMgr getFileContentMgr() {
        ZoomMessenger messenger = getZoomMessenger();
        return messenger == null ? null : messenger.getFileContentMgr();
    }

    public static com.belrozo.videobox.ptapp.mm.EmbeddedFileIntegrationMgr getEmbeddedFileIntegrationMgr() {
        ZoomMessenger messenger = getZoomMessenger();
        return messenger == null ? null : messenger.getEmbeddedFileIntegrationMgr();
    }

    /** Members may chat with contacts (account's IM option not off). */
    public static boolean isChatEnabled() {
        ZoomMessenger messenger = getZoomMessenger();
        return messenger != null && messenger.imChatGetOption() != 2;
    }

    /** The account keeps members from saving chat content; this account does not. */
    public static boolean isContentSaveDisabled() {
        return false;
    }

    public static boolean isSearchEnabled() {
        return getZoomMessenger() != null;
    }
}
