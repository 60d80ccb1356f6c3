package us.zoom.proguard;

import com.belrozo.videobox.view.mm.MMMessageItem;

import java.util.ArrayList;
import java.util.List;

/** The link previews of a message. */
public final class LinkPreviewUtils {
    private LinkPreviewUtils() {
    }

    /** The ids of the messages whose links the message previews. */
    public static List<String> getPreviewGuids(MMMessageItem item) {
        List<String> guids = new ArrayList<>();
        if (item != null && item.linkPreviews != null) {
            for (Object preview : item.linkPreviews) {
                guids.add(String.valueOf(preview));
            }
        }
        return guids;
    }
}
