package us.zoom.proguard;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat classification levels of the account. Until the messenger has synced them the list is
 * empty and a sync is asked for; its result comes by Indicate_FetchChatClassificationsResult.
 */
public class ClassificationRepository {
    public IMProtos.ChatClassificationInfo getClassification(String id) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger == null || id == null ? null : messenger.getClassificationLevel(id);
    }

    public List<IMProtos.ChatClassificationInfo> getClassificationList() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return new ArrayList<>();
        }
        List<IMProtos.ChatClassificationInfo> levels = messenger.getClassificationLevels();
        if (levels.isEmpty()) {
            messenger.fetchChatClassificationLevels();
        }
        return levels;
    }
}
