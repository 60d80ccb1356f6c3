package us.zoom.proguard;

import java.util.ArrayList;
import java.util.List;

/** One emoji on a message with the members who reacted with it. */
public class EmojiReaction {
    private final String emoji;
    private final List<String> senderJids;

    public EmojiReaction(String emoji, List<String> senderJids) {
        this.emoji = emoji;
        this.senderJids = new ArrayList<>(senderJids);
    }

    public String getEmoji() {
        return emoji;
    }

    public List<String> getSenderJids() {
        return senderJids;
    }

    public long getCount() {
        return senderJids.size();
    }
}
