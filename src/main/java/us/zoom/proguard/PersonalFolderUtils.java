package us.zoom.proguard;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public final class PersonalFolderUtils {
    private PersonalFolderUtils() {
    }

    /** A name that is not blank and that no folder of the user has yet (case aside). */
    public static boolean isLegalFolderName(String name) {
        if (StringUtils.isBlank(name)) {
            return false;
        }
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return true;
        }
        for (IMProtos.PersonalFolderInfo folder : messenger.getZoomPersonalFolderMgr().getFolders()) {
            if (folder.getName().equalsIgnoreCase(name.trim())) {
                return false;
            }
        }
        return true;
    }

    /** The folder's place among the user's folders; 0 if there is no such folder. */
    public static int getFolderIndex(String folderId) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        IMProtos.PersonalFolderInfo folder = messenger == null ? null : messenger.getZoomPersonalFolderMgr().getFolderById(folderId);
        return folder == null ? 0 : folder.getIndex();
    }
}
