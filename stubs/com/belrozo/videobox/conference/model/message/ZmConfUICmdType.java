/*
 * Stand-in for the meeting SDK's conference engine (outside code that can't be had here):
 * the meeting UI commands the engine posts to its listeners.
 */
package com.belrozo.videobox.conference.model.message;

public enum ZmConfUICmdType {
    CONF_CMD_STATUS_CHANGED,
    CHAT_MESSAGE_DELETED,
    USER_EVENTS,
    USER_STATUS_CHANGED,
    ON_JOIN_LEAVE_BACKSTAGE_RESULT
}
