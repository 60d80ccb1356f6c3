/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the chats' third-party file storages (none is connected here).
 */
package com.belrozo.videobox.ptapp.mm;

public class EmbeddedFileIntegrationMgr {
    /** The cached root folder of the chat's storage; none is connected, so none is kept. */
    public Object getRootNodeInfoFromCache(String sessionId) {
        return null;
    }

    /** Asks for the root folder; with no storage connected nothing comes back. */
    public String getRootNodeInfo(String sessionId) {
        return null;
    }
}
