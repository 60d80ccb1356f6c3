/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the user's personal chat folders, in memory. Changes are requests: the id comes back at once,
 * the result later through ZoomPersonalFolderUI on the main thread.
 */
package com.belrozo.videobox.ptapp.mm;

import android.os.Handler;
import android.os.Looper;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ZoomPersonalFolderUI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ZoomPersonalFolderMgr {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NAME_USED = 1;
    public static final int ERROR_NO_FOLDER = 2;

    private final List<IMProtos.PersonalFolderInfo> folders = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    void addFolder(IMProtos.PersonalFolderInfo folder) {
        folders.add(folder);
    }

    public List<IMProtos.PersonalFolderInfo> getFolders() {
        return new ArrayList<>(folders);
    }

    public IMProtos.PersonalFolderInfo getFolderById(String folderId) {
        for (IMProtos.PersonalFolderInfo folder : folders) {
            if (folder.getFolderId().equals(folderId)) {
                return folder;
            }
        }
        return null;
    }

    private boolean isNameUsed(String name, String exceptFolderId) {
        for (IMProtos.PersonalFolderInfo folder : folders) {
            if (folder.getName().equalsIgnoreCase(name.trim()) && !folder.getFolderId().equals(exceptFolderId)) {
                return true;
            }
        }
        return false;
    }

    /** Makes a folder with the info's name, index and members; its id is given by the engine. */
    public String createFolder(IMProtos.PersonalFolderInfo info) {
        String requestId = UUID.randomUUID().toString();
        handler.post(() -> {
            if (isNameUsed(info.getName(), null)) {
                ZoomPersonalFolderUI.getInstance().On_CreateFolder(info, requestId, ERROR_NAME_USED);
                return;
            }
            IMProtos.PersonalFolderInfo folder = IMProtos.PersonalFolderInfo.newBuilder()
                    .setFolderId(UUID.randomUUID().toString()).setName(info.getName().trim()).setIndex(info.getIndex())
                    .addAllMembers(info.getMembersList() == null ? new ArrayList<>() : info.getMembersList()).build();
            folders.add(folder);
            ZoomPersonalFolderUI.getInstance().On_CreateFolder(folder, requestId, ERROR_NONE);
        });
        return requestId;
    }

    /** Renames folders, and sets their members where an info lists them. */
    public String updateFolder(ArrayList<IMProtos.PersonalFolderInfo> infos) {
        String requestId = UUID.randomUUID().toString();
        handler.post(() -> {
            List<IMProtos.PersonalFolderInfo> updated = new ArrayList<>();
            for (IMProtos.PersonalFolderInfo info : infos) {
                IMProtos.PersonalFolderInfo old = getFolderById(info.getFolderId());
                int error = old == null ? ERROR_NO_FOLDER : isNameUsed(info.getName(), old.getFolderId()) ? ERROR_NAME_USED : ERROR_NONE;
                if (error != ERROR_NONE) {
                    ZoomPersonalFolderUI.getInstance().On_UpdateFolder(infos, requestId, error);
                    return;
                }
            }
            for (IMProtos.PersonalFolderInfo info : infos) {
                IMProtos.PersonalFolderInfo old = getFolderById(info.getFolderId());
                IMProtos.PersonalFolderInfo folder = IMProtos.PersonalFolderInfo.newBuilder()
                        .setFolderId(old.getFolderId()).setName(info.getName().trim()).setIndex(old.getIndex())
                        .addAllMembers(info.getMembersList() != null ? info.getMembersList() : old.getMembersList()).build();
                folders.set(folders.indexOf(old), folder);
                updated.add(folder);
            }
            ZoomPersonalFolderUI.getInstance().On_UpdateFolder(updated, requestId, ERROR_NONE);
        });
        return requestId;
    }
}
