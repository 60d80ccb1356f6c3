/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * a group chat as the engine holds it, in memory.
 */
package com.belrozo.videobox.ptapp.mm;

import java.util.ArrayList;
import java.util.List;

public class ZoomGroup {
    final String groupID;
    final String groupName;
    final boolean broadcast;
    final List<String> memberJids = new ArrayList<>();

    ZoomGroup(String groupID, String groupName, boolean broadcast) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.broadcast = broadcast;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public List<String> getMemberJids() {
        return memberJids;
    }
}
