/*
 * Shows a searchable list of the messenger's chats, filtered once by chat kind, and lets the user
 * pick some of them. Picks live in selected: taps toggle them, ids in fixed can't be cleared, a
 * maximum caps additions, single-select drops every non-fixed pick before adding, and Done is
 * enabled once the minimum is met. On Done, a parameter asking to create or update a folder sends
 * a request to the folder manager and returns; the folder listener then handles the reply whose id
 * matches requestId. Otherwise the picker finishes at once. The listener is added in onCreateView
 * and removed in onDestroyView.
 */
package com.belrozo.videobox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ZoomPersonalFolderUI;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.ptapp.mm.ZoomPersonalFolderMgr;
import com.belrozo.videobox.view.mm.MMChatsListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import us.zoom.proguard.BaseFragment;
import us.zoom.proguard.ChatSessionItem;
import us.zoom.proguard.ErrorDialogFragment;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.OnRecyclerViewListener;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ToastHelper;
import us.zoom.videomeetings.R;

/**
 * Picks chats. For a personal folder (SelectRecentSessionParameter) it also makes the folder, or
 * renames it and sets its chats, through the messenger's folder manager, and hands the outcome
 * back; else it hands back the picked chat ids ("selectedItems").
 */
public class MMSelectRecentSessionAndBuddyFragment extends BaseFragment {
    /**
     * Bundle keys the builder writes and onCreateView reads; both sides must use the same key.
     */
    private static final String ARG_PARAMETER = "parameter";
    private static final String ARG_TITLE = "title";
    private static final String ARG_HINT = "hint";
    private static final String ARG_SEARCH_HINT = "searchHint";
    private static final String ARG_ONE_TO_ONE = "oneToOneChat";
    private static final String ARG_GROUP = "groupChat";
    private static final String ARG_ALL = "allSessions";
    private static final String ARG_MULTI_SELECT = "multiSelect";
    private static final String ARG_MAX = "maxSelectCount";
    private static final String ARG_MIN = "minSelectCount";
    private static final String ARG_PRE_SELECTED = "preSelectedIds";
    private static final String ARG_PRE_SELECTED_REMOVABLE = "preSelectedRemovable";

    /**
     * isCreateFolder wins over isUpdateFolder in submit. With neither set, or with no messenger,
     * submit just hands back the picks.
     */
    public static class SelectRecentSessionParameter implements Serializable {
        public boolean isCreateFolder;
        public boolean isUpdateFolder;
        public boolean isNotReturnSelectedData;
        /**
         * For a new folder, its name. For an update, a null keeps the folder's current name, and
         * null or not decides updateFolderNameSuccess.
         */
        public String createFolderName;
        /**
         * The new folder gets index maxFolderIndex + 1, e.g. 3 gives 4.
         */
        public int maxFolderIndex;
        public boolean jump2FolderMember;
        public String folderId;
        /**
         * Members before the edit; On_UpdateFolder compares them with the picks and treats null as
         * empty.
         */
        public ArrayList<String> orgFolderMembers;
    }

    /**
     * Collects the arguments in one bundle. build and launch each pass a copy of it, so later
     * setter calls don't reach a picker already made.
     */
    public static class SelectRecentSessionBuilder {
        private final Fragment caller;
        private final Bundle args = new Bundle();
        /**
         * Stays 0 unless setRequestCode is called.
         */
        private int requestCode;

        public SelectRecentSessionBuilder(Fragment caller) {
            this.caller = caller;
            // Set here because an absent key reads as false, which would make pre-picked chats
            // fixed.
            args.putBoolean(ARG_PRE_SELECTED_REMOVABLE, true);
        }

        /** Only 1:1 chats. */
        public SelectRecentSessionBuilder setOneToOneChat(boolean oneToOneChat) {
            args.putBoolean(ARG_ONE_TO_ONE, oneToOneChat);
            return this;
        }

        /** Only group chats. */
        public SelectRecentSessionBuilder setGroupChat(boolean groupChat) {
            args.putBoolean(ARG_GROUP, groupChat);
            return this;
        }

        /** Every chat, whatever the two settings above say. */
        public SelectRecentSessionBuilder setAllSessions(boolean allSessions) {
            args.putBoolean(ARG_ALL, allSessions);
            return this;
        }

        public SelectRecentSessionBuilder setMultiSelect(boolean multiSelect) {
            args.putBoolean(ARG_MULTI_SELECT, multiSelect);
            return this;
        }

        public SelectRecentSessionBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Compared with the whole pick count, pre-picked chats included; unset means
         * Integer.MAX_VALUE.
         */
        public SelectRecentSessionBuilder setMaxSelectCount(int max) {
            args.putInt(ARG_MAX, max);
            return this;
        }

        /**
         * Unset means 0, so Done is always enabled.
         */
        public SelectRecentSessionBuilder setMinSelectCount(int min) {
            args.putInt(ARG_MIN, min);
            return this;
        }

        public SelectRecentSessionBuilder setHint(String hint) {
            args.putString(ARG_HINT, hint);
            return this;
        }

        public SelectRecentSessionBuilder setSearchHint(String searchHint) {
            args.putString(ARG_SEARCH_HINT, searchHint);
            return this;
        }

        public SelectRecentSessionBuilder setParameter(SelectRecentSessionParameter parameter) {
            args.putSerializable(ARG_PARAMETER, parameter);
            return this;
        }

        public SelectRecentSessionBuilder setTitle(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        /**
         * These ids are picked even when no shown row has them, and they are returned with the
         * rest.
         */
        public SelectRecentSessionBuilder setPreSelectedIds(ArrayList<String> ids) {
            args.putStringArrayList(ARG_PRE_SELECTED, ids);
            return this;
        }

        /** false: the chats picked beforehand stay picked. */
        public SelectRecentSessionBuilder setPreSelectedRemovable(boolean removable) {
            args.putBoolean(ARG_PRE_SELECTED_REMOVABLE, removable);
            return this;
        }

        /** The picker as a dialog over the caller, which gets the result in onActivityResult. */
        @SuppressWarnings("deprecation")
        public MMSelectRecentSessionAndBuddyFragment build() {
            MMSelectRecentSessionAndBuddyFragment fragment = new MMSelectRecentSessionAndBuddyFragment();
            fragment.setArguments(new Bundle(args));
            // The request code set here goes back with the result to the caller.
            fragment.setTargetFragment(caller, requestCode);
            return fragment;
        }

        /** The picker as a screen of its own. */
        public void launch() {
            // Uses the same request code, and a copy of the arguments, as build.
            SimpleActivity.show(caller, MMSelectRecentSessionAndBuddyFragment.class.getName(), new Bundle(args),
                    requestCode, true, 1);
        }
    }

    /**
     * Null when no parameter was given; then submit finishes at once and the picks are always
     * returned.
     */
    private SelectRecentSessionParameter parameter;
    /**
     * All chats kept after the kind filter; each search filters this list, not the adapter's.
     */
    private final List<ChatSessionItem> chats = new ArrayList<>();
    private final MMChatsListAdapter adapter = new MMChatsListAdapter();
    /**
     * Insertion order is kept, so selectedItems and folder members come out in the order picked,
     * with no duplicates.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * Always a subset of selected: these ids are added to both, and neither the tap handler nor
     * retainAll removes them.
     */
    private final Set<String> fixed = new LinkedHashSet<>();
    private RecyclerView listView;
    private Button doneButton;
    /**
     * Id the folder manager returned for the last request; replies carrying another id are
     * ignored.
     */
    private String requestId;

    private final ZoomPersonalFolderUI.IZoomPersonalFolderUIListener folderListener =
            new ZoomPersonalFolderUI.SimpleZoomPersonalFolderUIListener() {
                @Override
                public void On_CreateFolder(IMProtos.PersonalFolderInfo folderInfo, String id, int errorCode) {
                    // Only the reply to this picker's own request goes on.
                    if (!StringUtils.isSameString(id, requestId)) {
                        return;
                    }
                    // On failure an error dialog shows and the picker stays open, so the user can
                    // press Done again.
                    if (errorCode != ZoomPersonalFolderMgr.ERROR_NONE) {
                        ErrorDialogFragment.newInstance(R.string.zm_mm_folder_name_used_357393)
                                .show(getChildFragmentManager(), "createFolder");
                        return;
                    }
                    Bundle result = new Bundle();
                    result.putBoolean("makeFolderSuccess", true);
                    result.putString("folderId", folderInfo.getFolderId());
                    result.putString("folderName", folderInfo.getName());
                    finishWith(result);
                }

                @Override
                public void On_UpdateFolder(List<IMProtos.PersonalFolderInfo> folderInfos, String id, int errorCode) {
                    if (!StringUtils.isSameString(id, requestId)) {
                        return;
                    }
                    if (errorCode != ZoomPersonalFolderMgr.ERROR_NONE) {
                        ToastHelper.show(getString(R.string.zm_mm_folder_unknow_failed_409627), Toast.LENGTH_LONG);
                        return;
                    }
                    // E.g. before [a, b], picks {b, c}: before lacks c so addFolderMemberSuccess
                    // is true, and picks lack a so removeFolderMemberSuccess is true. Picks {a, b}
                    // give false for both.
                    List<String> before = parameter.orgFolderMembers == null ? new ArrayList<>() : parameter.orgFolderMembers;
                    Bundle result = new Bundle();
                    // True whenever a name was given, even one equal to the old name.
                    result.putBoolean("updateFolderNameSuccess", parameter.createFolderName != null);
                    result.putBoolean("addFolderMemberSuccess", !before.containsAll(selected));
                    result.putBoolean("removeFolderMemberSuccess", !selected.containsAll(before));
                    finishWith(result);
                }
            };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_mm_select_recent_session, container, false);
        Bundle args = requireArguments();
        // May be null when the caller set no parameter.
        parameter = (SelectRecentSessionParameter) args.getSerializable(ARG_PARAMETER);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.txtHint)).setText(args.getString(ARG_HINT));
        EditText search = view.findViewById(R.id.edtSearch);
        search.setHint(args.getString(ARG_SEARCH_HINT));
        listView = view.findViewById(R.id.listSessions);
        doneButton = view.findViewById(R.id.btnDone);
        boolean multiSelect = args.getBoolean(ARG_MULTI_SELECT);
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        listView.setAdapter(adapter);
        // showChecks only reaches rows attached at that moment, so rows scrolled in later get
        // their mark here.
        listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                showCheck(row);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });

        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        boolean all = args.getBoolean(ARG_ALL);
        // No messenger gives an empty list.
        for (ZoomChatSession session : messenger == null ? new ArrayList<ZoomChatSession>() : messenger.getAllSessions()) {
            // A chat is skipped when 1:1-only is set and it is a group, or group-only is set and
            // it isn't. With both set every chat is skipped; ARG_ALL turns the test off.
            if (!all && (args.getBoolean(ARG_ONE_TO_ONE) && session.isGroup() || args.getBoolean(ARG_GROUP) && !session.isGroup())) {
                continue;
            }
            chats.add(new ChatSessionItem(session));
        }
        // Pre-picked ids also become fixed when they are marked not removable.
        List<String> preSelected = args.getStringArrayList(ARG_PRE_SELECTED);
        if (preSelected != null) {
            selected.addAll(preSelected);
            if (!args.getBoolean(ARG_PRE_SELECTED_REMOVABLE)) {
                fixed.addAll(preSelected);
            }
        }
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position is in the adapter's filtered list, not in chats.
                String sessionId = adapter.getItemAt(position).getSessionId();
                // A picked chat is unpicked by a tap unless it is fixed.
                if (selected.contains(sessionId)) {
                    if (!fixed.contains(sessionId)) {
                        selected.remove(sessionId);
                    }
                } else if (selected.size() < args.getInt(ARG_MAX, Integer.MAX_VALUE)) {
                    if (!multiSelect) {
                        // Drops every non-fixed pick, so with fixed chats present the count can
                        // still be above one.
                        selected.retainAll(fixed);
                    }
                    selected.add(sessionId);
                }
                showChecks();
            }

            @Override
            public boolean onItemLongClick(View itemView, int position) {
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a filter of spaces shows every chat.
                showChats(s.toString().trim());
            }
        });
        doneButton.setOnClickListener(v -> submit());
        // An empty filter fills the list with every chat.
        showChats("");
        // Added once the view is ready; onDestroyView removes it again.
        ZoomPersonalFolderUI.getInstance().addListener(folderListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        ZoomPersonalFolderUI.getInstance().removeListener(folderListener);
        super.onDestroyView();
    }

    /** The chats whose title holds the filter, in the chats list's order. */
    private void showChats(String filter) {
        // The match ignores case, using the default locale's lowercasing; an empty filter matches
        // every title.
        adapter.clearChats();
        for (ChatSessionItem chat : chats) {
            if (chat.getTitle().toLowerCase().contains(filter.toLowerCase())) {
                adapter.addChatItem(chat);
            }
        }
        adapter.notifyDataSetChanged();
        // Rebinds marks on attached rows and updates Done for the current pick count.
        showChecks();
    }

    private void showChecks() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            showCheck(listView.getChildAt(i));
        }
        // Done follows the pick count, not what the filter shows: picks hidden by a search still
        // count.
        doneButton.setEnabled(selected.size() >= requireArguments().getInt(ARG_MIN, 0));
    }

    /** A picked chat's row is marked. */
    private void showCheck(View row) {
        // Row position may not map to an item; a null item clears the mark, as does an unpicked
        // chat, since resource 0 removes the background.
        ChatSessionItem chat = adapter.getItemAt(listView.getChildAdapterPosition(row));
        row.setBackgroundResource(chat != null && selected.contains(chat.getSessionId())
                ? R.color.zm_message_highlight_videobox : 0);
    }

    private void submit() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // Folder work needs a parameter asking for it and a messenger; anything else finishes at
        // once.
        if (parameter != null && messenger != null && (parameter.isCreateFolder || parameter.isUpdateFolder)) {
            ZoomPersonalFolderMgr folderMgr = messenger.getZoomPersonalFolderMgr();
            // Members are the picks in pick order, fixed ones included.
            IMProtos.PersonalFolderInfo.Builder info = IMProtos.PersonalFolderInfo.newBuilder()
                    .addAllMembers(new ArrayList<>(selected));
            if (parameter.isCreateFolder) {
                // Only the request id is kept; On_CreateFolder finishes the picker once the
                // matching reply comes.
                requestId = folderMgr.createFolder(info.setName(parameter.createFolderName)
                        .setIndex(parameter.maxFolderIndex + 1).build());
            } else {
                IMProtos.PersonalFolderInfo folder = folderMgr.getFolderById(parameter.folderId);
                // Name taken from the parameter, else from the stored folder, else empty when no
                // folder has that id.
                String name = parameter.createFolderName != null ? parameter.createFolderName
                        : folder == null ? "" : folder.getName();
                ArrayList<IMProtos.PersonalFolderInfo> infos = new ArrayList<>();
                infos.add(info.setFolderId(parameter.folderId).setName(name).build());
                requestId = folderMgr.updateFolder(infos);
            }
            // Returns without finishing; On_UpdateFolder ends the picker on the matching reply.
            return;
        }
        // Without folder work the result holds only the picks, or nothing when the parameter
        // suppresses them.
        finishWith(new Bundle());
    }

    private void finishWith(Bundle result) {
        // Adds the picks unless a parameter sets isNotReturnSelectedData; on a folder reply they
        // sit next to that reply's keys.
        if (parameter == null || !parameter.isNotReturnSelectedData) {
            result.putStringArrayList("selectedItems", new ArrayList<>(selected));
        }
        // Hands the bundle back before closing the picker.
        onFragmentResult(result);
        finishFragment(true);
    }
}
