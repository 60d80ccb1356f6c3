package us.zoom.proguard;

/** A meeting instance of one kind; compares users across instances. */
public class ConfInstHandle {
    public boolean isSameUser(int instTypeA, long userIdA, int instTypeB, long userIdB) {
        return userIdA == userIdB;
    }
}
