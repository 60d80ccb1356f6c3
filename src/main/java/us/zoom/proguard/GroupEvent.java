package us.zoom.proguard;

/** Posted on the event bus to open a group's information. */
public class GroupEvent {
    private final String groupId;

    public GroupEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
