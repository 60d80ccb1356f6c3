/*
 * A mutable holder filled field by field through setters, with no constructor arguments, so unset
 * strings stay null, ints 0 and flags false; only the link and title can be read back.
 */
package us.zoom.proguard;

/** What a chat app's message action is given: the app, the message and where it is. */
public class ShareMessageInfo {
    private String appId;
    private String link;
    private int sessionType;
    private String sessionId;
    private String messageId;
    private String threadId;
    /**
     * An int code stored as given; no range is checked.
     */
    private int triggerType;
    private String actionId;
    private String title;
    private boolean hideApp;
    private boolean hideTitle;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHideApp(boolean hideApp) {
        this.hideApp = hideApp;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    /**
     * Null if setLink was never called.
     */
    public String getLink() {
        return link;
    }

    /**
     * Null if setTitle was never called.
     */
    public String getTitle() {
        return title;
    }
}
