/*
 * Holds one menu entry: a fixed label and action code, plus an optional colour, icon and share
 * info set by whichever constructor runs. toString returns the label, so adapters that render
 * items through toString show it.
 */
package us.zoom.proguard;

/** One entry of a message's long-press menu: its label and the action it stands for. */
public class ReactionMenuItem {
    private final String label;
    private final int action;
    /**
     * Stays 0 when built without a colour.
     */
    private int textColor;
    private String iconPath;
    private ShareMessageInfo shareInfo;
    private boolean singleLine;

    public ReactionMenuItem(String label, int action) {
        this.label = label;
        this.action = action;
    }

    public ReactionMenuItem(String label, int action, int textColor) {
        this(label, action);
        this.textColor = textColor;
    }

    /**
     * Icon path and share info are set only here; the other constructors leave them null.
     */
    public ReactionMenuItem(String label, int action, String iconPath, ShareMessageInfo shareInfo) {
        this(label, action);
        this.iconPath = iconPath;
        this.shareInfo = shareInfo;
    }

    public String getLabel() {
        return label;
    }

    public int getAction() {
        return action;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getIconPath() {
        return iconPath;
    }

    public ShareMessageInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * The only field that can change after construction.
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    @Override
    public String toString() {
        return label;
    }
}
