/*
 * Asks for a new folder name, checks it, and then hands off to
 * MMSelectRecentSessionAndBuddyFragment to pick the folder's members; that picker reports the
 * outcome back through onActivityResult. The start methods store the max folder index and an
 * optional session id in the arguments, and onActivityCreated copies them into fields that
 * createFolder and onActivityResult later read. With a session id, that session is pre-selected in
 * the picker and jump2FolderMember is false. Without one, a successful result on a tablet is
 * passed on with the new folder's id and name before the screen closes.
 */
package com.belrozo.videobox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.VideoBoxApplication;

import java.util.ArrayList;
import java.util.Collections;

import us.zoom.proguard.AppStateUtils;
import us.zoom.proguard.BaseFragment;
import us.zoom.proguard.BundleUtils;
import us.zoom.proguard.EditTextHelper;
import us.zoom.proguard.ErrorDialogFragment;
import us.zoom.proguard.FragmentDialogHelper;
import us.zoom.proguard.PersonalFolderUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class CreateFolderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the member picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CREATE_FOLDER = 1001;

    /**
     * Argument keys written by the start methods and read in onActivityCreated.
     */
    public static final String KEY_MAX_INDEX = "max_index";
    public static final String KEY_SESSION_ID = "session_id";

    private EditText folderNameEdit;
    private Button nextButton;
    private Button cancelButton;
    /**
     * Holds "" when no session id was passed; that empty value turns off pre-selection, sets
     * jump2FolderMember and allows the tablet result bundle.
     */
    private String sessionId;
    /**
     * Stays 0 without arguments; passed to the picker as maxFolderIndex.
     */
    private int maxIndex = 0;

    public CreateFolderFragment() {

    }

    private void createFolder() {
        // The untrimmed text is checked. A name that fails isLegalFolderName shows an error
        // dialog, and the picker is not opened.
        String folderName = folderNameEdit.getText().toString();

        if (!PersonalFolderUtils.isLegalFolderName(folderName)) {
            ErrorDialogFragment.newInstance(R.string.zm_mm_folder_name_used_357393)
                    .show(getChildFragmentManager(), "isLegalFolderName");
            return;
        }

        String title = getString(R.string.zm_mm_folder_members_create_hint_357393);
        String hintTip = getString(R.string.zm_mm_lbl_group_member_add_contact_hint_218927);

        MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionParameter parameter =
                new MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionParameter();
        parameter.isCreateFolder = true;
        parameter.isNotReturnSelectedData = true;
        parameter.createFolderName = folderName;
        parameter.maxFolderIndex = maxIndex;
        // For example, sessionId "" gives true, while "abc" gives false and "abc" is pre-selected
        // below.
        parameter.jump2FolderMember = StringUtils.isEmptyOrNull(sessionId);

        // Multi-select picker for 0 to 50 entries, with setOneToOneChat, setGroupChat and
        // setAllSessions given false; its result comes back under REQUEST_CREATE_FOLDER.
        MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionBuilder builder =
                new MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionBuilder(this)
                .setOneToOneChat(false)
                .setGroupChat(false)
                .setAllSessions(false)
                .setMultiSelect(true)
                .setRequestCode(REQUEST_CREATE_FOLDER)
                .setMaxSelectCount(50)
                .setMinSelectCount(0)
                .setHint(title)
                .setSearchHint(hintTip)
                .setParameter(parameter)
                .setTitle(getString(R.string.zm_mm_title_move_to_folder_357393));

        if (!StringUtils.isEmptyOrNull(sessionId)) {
            ArrayList<String> selectedSessionIds = new ArrayList<>(Collections.singletonList(sessionId));
            builder.setPreSelectedIds(selectedSessionIds);
        }
        // On tablets the builder is shown as a dialog through the fragment manager of type 1;
        // elsewhere builder.launch() starts the picker.
        if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            FragmentDialogHelper.show(getFragmentManagerByType(1), "ZMDialogFragment", builder);
        } else {
            builder.launch();
        }
    }

    private static void launchFragment(Fragment fragment, int requestCode, Bundle args) {
        SimpleActivity.show(fragment, CreateFolderFragment.class.getName(), args,
                requestCode, true, 1);
    }

    /**
     * maxIndex is always stored. The session id is stored only when it is non-empty, so a null or
     * "" id leaves the key out and onActivityCreated reads "".
     */
    public static void startFromFragment(@Nullable Fragment fragment, int maxIndex,
                                         String sessionId, int requestCode) {
        Bundle bundle = BundleUtils.createWithInt(CreateFolderFragment.KEY_MAX_INDEX, maxIndex);
        if (!StringUtils.isEmptyOrNull(sessionId)) {
            bundle.putString(CreateFolderFragment.KEY_SESSION_ID, sessionId);
        }
        launchFragment(fragment, requestCode, bundle);
    }

    /**
     * Builds the same bundle as startFromFragment, but shows the screen from an activity.
     */
    public static void startFromActivity(@Nullable ZMActivity activity, int maxIndex,
                                         String sessionId, int requestCode) {
        Bundle bundle = BundleUtils.createWithInt(CreateFolderFragment.KEY_MAX_INDEX, maxIndex);
        if (!StringUtils.isEmptyOrNull(sessionId)) {
            bundle.putString(CreateFolderFragment.KEY_SESSION_ID, sessionId);
        }
        SimpleActivity.show(activity, CreateFolderFragment.class.getName(), bundle, requestCode,
            true, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Fills the fields createFolder needs. Without arguments, sessionId stays null, which
        // StringUtils.isEmptyOrNull treats as empty everywhere it is checked.
        Bundle args = getArguments();
        if (args != null) {
            maxIndex = args.getInt(KEY_MAX_INDEX, 0);
            sessionId = args.getString(KEY_SESSION_ID, "");
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with this request code and non-null data counts; if makeFolderSuccess
        // is false or missing, the screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CREATE_FOLDER
                && data != null) {
            boolean createSuccess = data.getBooleanExtra("makeFolderSuccess", false);
            if (createSuccess) {
                // Only on a tablet with no session id are the picker's folderId and folderName
                // passed on through onFragmentResult; every successful path then finishes.
                if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())
                        && StringUtils.isEmptyOrNull(sessionId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("folderId", data.getStringExtra("folderId"));
                    bundle.putString("folderName", data.getStringExtra("folderName"));
                    onFragmentResult(bundle);
                }
                finishFragment(false);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_mm_folder_create, container, false);
        cancelButton = view.findViewById(R.id.btnCancel);
        nextButton = view.findViewById(R.id.btnNext);
        folderNameEdit = view.findViewById(R.id.edtFolderName);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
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
                // Next is enabled only when the trimmed text is non-empty: "  " disables it and "
                // a " enables it, while createFolder checks the untrimmed text.
                String text = s.toString().trim();
                nextButton.setEnabled(text.length() > 0);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            // Cancel finishes with true, unlike the false used after a successful create.
            finishFragment(true);
        } else if (id == R.id.btnNext) {
            createFolder();
        }
    }
}
