package us.zoom.proguard;

/** One entry of an action menu: its action code and label. */
public class ActionMenuItem {
    private final int action;
    private final String label;

    public ActionMenuItem(int action, String label) {
        this.action = action;
        this.label = label;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return label;
    }
}
