/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the account's mention groups (none are seeded).
 */
package com.belrozo.videobox.ptapp.mm;

import java.util.ArrayList;
import java.util.List;

public class MentionGroupMgr {
    public boolean isMentionGroup(String id) {
        return false;
    }

    public List<String> getMentionGroupMembers(String id) {
        return new ArrayList<>();
    }
}
