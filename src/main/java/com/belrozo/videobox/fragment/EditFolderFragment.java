/*
 * Edits an existing folder's name and members. The start methods pass the folder id, name, member
 * ids and max index, and onActivityCreated loads them into fields and the name field. The Update
 * button renames directly: submitFolderUpdate sends the new name to the folder manager and keeps
 * the returned request id, and folderUpdateListener closes the screen when a matching callback
 * reports error code 0. The members row opens MMSelectRecentSessionAndBuddyFragment with the
 * current members pre-selected and any changed name attached; the picker reports success through
 * result extras in onActivityResult. The listener is added in onCreateView and removed in
 * onDestroyView, so callbacks are heard only while the view exists.
 */
package com.belrozo.videobox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ZoomPersonalFolderUI;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.ptapp.mm.ZoomPersonalFolderMgr;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.AppStateUtils;
import us.zoom.proguard.BaseFragment;
import us.zoom.proguard.BundleUtils;
import us.zoom.proguard.EditTextHelper;
import us.zoom.proguard.ErrorDialogFragment;
import us.zoom.proguard.FragmentDialogHelper;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.PersonalFolderUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ToastHelper;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class EditFolderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the member picker; onActivityResult handles only results that carry it.
     */
    private static final int REQUEST_EDIT_FOLDER = 1001;

    public static final String KEY_FOLDER_NAME = "folder_name";
    public static final String KEY_FOLDER_ID= "folder_id";
    public static final String KEY_FOLDER_MEMBERS= "folder_members";
    public static final String KEY_FOLDER_MAX_INDEX = "folder_maxIndex";

    private EditText folderNameEdit;
    private Button updateButton;
    private Button cancelButton;
    private View editMembersView;
    /**
     * The name from the arguments; it decides whether Update is enabled and whether a rename is
     * sent with the member picker.
     */
    private String folderName;
    private String folderId;
    private int maxIndex;
    /**
     * Current member ids, null if the list was not passed; used both as the picker's pre-selection
     * and as orgFolderMembers.
     */
    private ArrayList<String> folderMembers;

    /**
     * Set by submitFolderUpdate; On_UpdateFolder ignores any callback whose requestId differs, so
     * only the latest submitted update is acted on.
     */
    private String updateRequestId;

    public EditFolderFragment() {

    }

    private void openMemberSelection() {
        String newName = folderNameEdit.getText().toString();

        String title = getString(R.string.zm_mm_folder_members_create_hint_357393);
        String hintTip = getString(R.string.zm_mm_lbl_group_member_add_contact_hint_218927);

        MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionParameter parameter =
                new MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionParameter();
        parameter.isUpdateFolder = true;
        parameter.isNotReturnSelectedData = true;
        // The new name is validated and passed only when it differs. For example, with folderName
        // "Work", the text "Work" skips the check and leaves createFolderName unset, while "Work2"
        // is checked and sent.
        if (!TextUtils.equals(newName, folderName)) {
            if (!PersonalFolderUtils.isLegalFolderName(newName)) {
                ErrorDialogFragment.newInstance(R.string.zm_mm_folder_name_used_357393)
                        .show(getChildFragmentManager(), "isLegalFolderName");
                return;
            }
            parameter.createFolderName = newName;
        }
        parameter.folderId = folderId;
        parameter.orgFolderMembers = folderMembers;
        parameter.maxFolderIndex = maxIndex;

        // Current members are passed as the pre-selection and also as orgFolderMembers.
        // Pre-selected entries are marked removable.
        MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionBuilder builder =
                new MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionBuilder(this)
                .setOneToOneChat(false)
                .setGroupChat(false)
                .setAllSessions(false)
                .setMultiSelect(true)
                .setRequestCode(REQUEST_EDIT_FOLDER)
                .setMaxSelectCount(50)
                .setMinSelectCount(0)
                .setHint(title)
                .setSearchHint(hintTip)
                .setParameter(parameter)
                .setPreSelectedIds(folderMembers)
                .setPreSelectedRemovable(true)
                .setTitle(getString(R.string.zm_mm_edit_folder_members_357393));

        // On tablets the builder is shown as a dialog through the fragment manager of type 1;
        // elsewhere builder.launch() starts the picker.
        if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            FragmentDialogHelper.show(getFragmentManagerByType(1), "ZMDialogFragment", builder);
        } else {
            builder.launch();
        }

    }

    private void submitFolderUpdate() {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        // A missing messenger or folder manager ends the method with no message. A bad connection
        // or an illegal name shows an error dialog instead.
        if (zoomMessenger == null) {
            return;
        }

        ZoomPersonalFolderMgr folderMgr = zoomMessenger.getZoomPersonalFolderMgr();
        if (folderMgr == null) {
            return;
        }

        // check IM connect status
        if (!zoomMessenger.isConnectionGood()) {
            ErrorDialogFragment.newInstance(R.string.zm_mm_folder_network_failed_357393)
                    .show(getChildFragmentManager(), "updateFolderNetwork");
            return;
        }

        if (!PersonalFolderUtils.isLegalFolderName(folderNameEdit.getText().toString())) {
            ErrorDialogFragment.newInstance(R.string.zm_mm_folder_name_used_357393)
                    .show(getChildFragmentManager(), "isLegalFolderName");
            return;
        }

        ArrayList<IMProtos.PersonalFolderInfo> folderInfoList = new ArrayList<>();
        IMProtos.PersonalFolderInfo.Builder builder = IMProtos.PersonalFolderInfo.newBuilder();
        builder.setName(folderNameEdit.getText().toString());
        builder.setFolderId(folderId);
        // The index comes from PersonalFolderUtils.getFolderIndex for this folder id, not from
        // maxIndex.
        builder.setIndex(PersonalFolderUtils.getFolderIndex(StringUtils.safeString(folderId)));
        folderInfoList.add(builder.build());
        // The outcome arrives later in folderUpdateListener; the screen stays open until a
        // matching callback succeeds.
        updateRequestId = folderMgr.updateFolder(folderInfoList);
    }

    private static void launchFragment(Fragment fragment, int requestCode, Bundle args) {
        SimpleActivity.show(fragment, EditFolderFragment.class.getName(), args,
                requestCode, true, 1);
    }

    public static void startFromFragment(@Nullable Fragment fragment, String folderId, String folderName,
            ArrayList<String> folderMembers, int maxFolderIndex, int requestCode) {
        // All four keys are always written, even when a value is null.
        Bundle args = BundleUtils.createWithStrings(EditFolderFragment.KEY_FOLDER_NAME, folderName, EditFolderFragment.KEY_FOLDER_ID, folderId);
        args.putStringArrayList(EditFolderFragment.KEY_FOLDER_MEMBERS, folderMembers);
        args.putInt(EditFolderFragment.KEY_FOLDER_MAX_INDEX, maxFolderIndex);
        launchFragment(fragment, requestCode, args);
    }

    public static void startFromActivity(@Nullable ZMActivity activity, String folderId, String folderName,
            ArrayList<String> folderMembers, int maxIndex, int requestCode) {
        // Builds the same bundle as startFromFragment, but shows the screen from an activity.
        Bundle args = BundleUtils.createWithStrings(EditFolderFragment.KEY_FOLDER_NAME, folderName, EditFolderFragment.KEY_FOLDER_ID, folderId);
        args.putStringArrayList(EditFolderFragment.KEY_FOLDER_MEMBERS, folderMembers);
        args.putInt(EditFolderFragment.KEY_FOLDER_MAX_INDEX, maxIndex);

        SimpleActivity.show(activity, EditFolderFragment.class.getName(), args, requestCode,
                true, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            folderId = args.getString(KEY_FOLDER_ID, "");
            folderName = args.getString(KEY_FOLDER_NAME, "");
            folderMembers = args.getStringArrayList(KEY_FOLDER_MEMBERS);
            maxIndex = args.getInt(KEY_FOLDER_MAX_INDEX, 0);
        }
        // onCreateView has already created folderNameEdit by this point. Setting the original name
        // runs afterTextChanged, where the text equals folderName, so Update starts out disabled.
        folderNameEdit.setText(folderName);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_FOLDER
                && data != null) {
            boolean addMemberSuccess = data.getBooleanExtra("addFolderMemberSuccess", false);
            boolean removeMemberSuccess = data.getBooleanExtra("removeFolderMemberSuccess", false);
            boolean updateNameSuccess = data.getBooleanExtra("updateFolderNameSuccess", false);
            // Any one of the three success flags closes the screen; if all are false or missing,
            // it stays open.
            if (addMemberSuccess || removeMemberSuccess || updateNameSuccess) {
                finishFragment(false);
            }
        }
    }

    /**
     * Reacts only to rename results from submitFolderUpdate; it is added and removed with the
     * view.
     */
    ZoomPersonalFolderUI.IZoomPersonalFolderUIListener folderUpdateListener =
            new ZoomPersonalFolderUI.SimpleZoomPersonalFolderUIListener() {

                @Override
                public void On_UpdateFolder(List<IMProtos.PersonalFolderInfo> folderInfos,
                        String requestId, int errorCode) {
                    if (!TextUtils.equals(requestId, updateRequestId)) {
                        return;
                    }
                    // Error code 0 closes the screen. Any other code shows a long toast and keeps
                    // the screen open so the user can try again.
                    if (errorCode == 0) {
                        finishFragment(false);
                    } else {
                        ToastHelper.show(getString(R.string.zm_mm_folder_unknow_failed_409627),
                                Toast.LENGTH_LONG);
                    }
                }
            };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_mm_folder_edit, container, false);
        cancelButton = view.findViewById(R.id.btnCancel);
        updateButton = view.findViewById(R.id.btnUpdate);
        folderNameEdit = view.findViewById(R.id.edtFolderName);
        editMembersView = view.findViewById(R.id.editFolderMembers);
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        editMembersView.setOnClickListener(this);
        EditTextHelper.setupInput(folderNameEdit);
        folderNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Update is enabled only for non-empty text that differs from the original. The
                // text is not trimmed here, so "Work " differs from "Work" and enables the button.
                updateButton.setEnabled(s.length() > 0 && !TextUtils.equals(folderName, s.toString()));
            }
        });
        // Registered once per created view and removed in onDestroyView, so a recreated view adds
        // it again.
        ZoomPersonalFolderUI.getInstance().addListener(folderUpdateListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        ZoomPersonalFolderUI.getInstance().removeListener(folderUpdateListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            // Cancel finishes with false, the same flag used after a successful update.
            finishFragment(false);
        } else if (id == R.id.btnUpdate) {
            submitFolderUpdate();
        } else if (id == R.id.editFolderMembers) {
            openMemberSelection();
        }
    }
}
