/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the chats' third-party file storages (none is connected here).
 */
package com.belrozo.videobox.ptapp.mm;

import java.util.HashMap;
import java.util.Map;

public class EmbeddedFileIntegrationMgr {
    private final Map<String, Object> rootNodes = new HashMap<>();

    /** The cached root folder of the chat's storage; null until fetched. */
    public Object getRootNodeInfoFromCache(String sessionId) {
        return rootNodes.get(sessionId);
    }

    /** Asks for the root folder; with no storage connected nothing comes back. */
    public String getRootNodeInfo(String sessionId) {
        return null;
    }
}
