/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the hub that hands the personal folder manager's results to every registered listener.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public class ZoomPersonalFolderUI {
    private static final ZoomPersonalFolderUI instance = new ZoomPersonalFolderUI();
    private final List<IZoomPersonalFolderUIListener> listeners = new ArrayList<>();

    public interface IZoomPersonalFolderUIListener {
        void On_CreateFolder(IMProtos.PersonalFolderInfo folderInfo, String requestId, int errorCode);

        void On_UpdateFolder(List<IMProtos.PersonalFolderInfo> folderInfos, String requestId, int errorCode);
    }

    public static class SimpleZoomPersonalFolderUIListener implements IZoomPersonalFolderUIListener {
        @Override
        public void On_CreateFolder(IMProtos.PersonalFolderInfo folderInfo, String requestId, int errorCode) {
        }

        @Override
        public void On_UpdateFolder(List<IMProtos.PersonalFolderInfo> folderInfos, String requestId, int errorCode) {
        }
    }

    public static ZoomPersonalFolderUI getInstance() {
        return instance;
    }

    public void addListener(IZoomPersonalFolderUIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IZoomPersonalFolderUIListener listener) {
        listeners.remove(listener);
    }

    public void On_CreateFolder(IMProtos.PersonalFolderInfo folderInfo, String requestId, int errorCode) {
        for (IZoomPersonalFolderUIListener listener : new ArrayList<>(listeners)) {
            listener.On_CreateFolder(folderInfo, requestId, errorCode);
        }
    }

    public void On_UpdateFolder(List<IMProtos.PersonalFolderInfo> folderInfos, String requestId, int errorCode) {
        for (IZoomPersonalFolderUIListener listener : new ArrayList<>(listeners)) {
            listener.On_UpdateFolder(folderInfos, requestId, errorCode);
        }
    }
}
