/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the meeting's attendee list, kept in memory.
 */
package com.belrozo.videobox.confapp;

import java.util.ArrayList;
import java.util.List;

public class CmmUserList {
    private final List<CmmUser> users = new ArrayList<>();
    private final long myNodeId;

    public CmmUserList(List<CmmUser> users, long myNodeId) {
        this.users.addAll(users);
        this.myNodeId = myNodeId;
    }

    public int getUserCount() {
        return users.size();
    }

    public CmmUser getUserAt(int index) {
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }

    public CmmUser getUserById(long nodeId) {
        for (CmmUser user : users) {
            if (user.getNodeId() == nodeId) {
                return user;
            }
        }
        return null;
    }

    /** No attendee leaves the stand-in's meeting, so none is found among those who left. */
    public CmmUser getLeftUserById(long nodeId) {
        return null;
    }

    public CmmUser getUserByGuid(String guid) {
        for (CmmUser user : users) {
            if (user.getUserGUID().equals(guid)) {
                return user;
            }
        }
        return null;
    }

    public CmmUser getUserByUserId(String confUserId) {
        for (CmmUser user : users) {
            if (user.getConfUserID().equals(confUserId)) {
                return user;
            }
        }
        return null;
    }

    public CmmUser getMyself() {
        return getUserById(myNodeId);
    }
}
