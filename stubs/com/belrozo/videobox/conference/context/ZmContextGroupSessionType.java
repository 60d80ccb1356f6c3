/*
 * Stand-in for the meeting SDK's conference engine (outside code that can't be had here):
 * the kinds of meeting UI session a screen belongs to.
 */
package com.belrozo.videobox.conference.context;

public enum ZmContextGroupSessionType {
    CONF_NORMAL
}
