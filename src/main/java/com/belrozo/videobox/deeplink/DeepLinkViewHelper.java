package com.belrozo.videobox.deeplink;

import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.view.mm.MMMessageItem;

import us.zoom.proguard.ReactionMenuItem;

/** The "copy link to message" entry of a message's menu. */
public class DeepLinkViewHelper {
    /** The menu action of the entry. */
    public static final int ACTION_COPY_LINK = 81;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** The entry; null where the screen has no deep-link model to build links with. */
        public ReactionMenuItem createCopyLinkItem(int labelRes, FragmentActivity activity, Object deepLinkViewModel) {
            if (activity == null || deepLinkViewModel == null) {
                return null;
            }
            return new ReactionMenuItem(activity.getString(labelRes), ACTION_COPY_LINK);
        }

        /** A sent message of a chat, outside edit mode, where the user may act. */
        public boolean canCopyLink(MMMessageItem item, String groupId, String buddyJid, Boolean isEditMode,
                                   Boolean canOperate) {
            return item != null && item.isRealMessage && !Boolean.TRUE.equals(isEditMode)
                    && Boolean.TRUE.equals(canOperate) && (groupId != null || buddyJid != null);
        }
    }
}
