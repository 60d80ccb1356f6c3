/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * what the UI hands to ZoomMessenger.sendMessage.
 */
package com.belrozo.videobox.ptapp.mm;

import com.belrozo.videobox.ptapp.ZMsgProtos;

import java.util.List;

public class SendMessageParamBean {
    int msgType;
    int msgSubType;
    boolean e2e;
    String sessionID;
    String body;
    String e2eMessageFakeBody;
    String file;
    String previewPath;
    boolean playableVideo;
    boolean hasAtAll;
    boolean myNote;
    ZMsgProtos.PreviewDimension previewDimension;
    ZMsgProtos.FileIntegrationShareInfo fileIntegrationInfo;
    ZMsgProtos.CommentInfo commentInfo;
    ZMsgProtos.FontStyle fontStyle;
    ZMsgProtos.AtInfoList atInfoList;
    List<ZMsgProtos.ChatAppMessagePreview> chatAppMsgPreviews;

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /** 1 a message of the chat, 2 a reply in a thread. */
    public void setMsgSubType(int msgSubType) {
        this.msgSubType = msgSubType;
    }

    public void setE2E(boolean e2e) {
        this.e2e = e2e;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setE2EMessageFakeBody(String e2eMessageFakeBody) {
        this.e2eMessageFakeBody = e2eMessageFakeBody;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setPlayableVideo(boolean playableVideo) {
        this.playableVideo = playableVideo;
    }

    public void setPreviewDimension(ZMsgProtos.PreviewDimension previewDimension) {
        this.previewDimension = previewDimension;
    }

    public void setFileIntegrationInfo(ZMsgProtos.FileIntegrationShareInfo fileIntegrationInfo) {
        this.fileIntegrationInfo = fileIntegrationInfo;
    }

    public void setCommentInfo(ZMsgProtos.CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setFontStyle(ZMsgProtos.FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setAtInfoList(ZMsgProtos.AtInfoList atInfoList) {
        this.atInfoList = atInfoList;
    }

    public void setHasAtAll(boolean hasAtAll) {
        this.hasAtAll = hasAtAll;
    }

    public void setMyNote(boolean myNote) {
        this.myNote = myNote;
    }

    public void setChatAppMsgPreviews(List<ZMsgProtos.ChatAppMessagePreview> previews) {
        this.chatAppMsgPreviews = previews;
    }

    /** Meeting chat: the message goes to the meeting's chat. */
    public boolean useMeetChat;
    /** Meeting chat: 0 everyone, 3 one person, 4 the waiting room, 5 one person in it, 6 from it to the hosts. */
    public int chatMsgType;
    /** Meeting chat: the one person's jid. */
    public String directMsgRecvJid;
    /** Meeting chat: the text meeting clients without replies show. */
    public String meetCompatibleContent;

    public void setUseeMeetChat(boolean useMeetChat) {
        this.useMeetChat = useMeetChat;
    }

    public void setChatMsgType(int chatMsgType) {
        this.chatMsgType = chatMsgType;
    }

    public void setDirectMsgRecvJid(String directMsgRecvJid) {
        this.directMsgRecvJid = directMsgRecvJid;
    }

    public void setMeetCompatibleContent(String meetCompatibleContent) {
        this.meetCompatibleContent = meetCompatibleContent;
    }
}
