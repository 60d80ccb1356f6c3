/*
 * Stand-in for the meeting SDK's conference engine (outside code that can't be had here):
 * the kinds of UI that listen to meeting events.
 */
package com.belrozo.videobox.conference.context;

public enum ZmUISessionType {
    Dialog
}
