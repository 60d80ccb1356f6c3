/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the account's mention groups (none are seeded).
 */
package com.belrozo.videobox.ptapp.mm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MentionGroupMgr {
    private final Map<String, List<String>> groups = new LinkedHashMap<>();

    public boolean isMentionGroup(String id) {
        return id != null && groups.containsKey(id);
    }

    public List<String> getMentionGroupMembers(String id) {
        List<String> members = groups.get(id);
        return members == null ? new ArrayList<>() : new ArrayList<>(members);
    }
}
