/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the store of the files shared in chats, which the UI passes along when it builds message items.
 */
package com.belrozo.videobox.ptapp.mm;

public class MMFileContentMgr {
}
