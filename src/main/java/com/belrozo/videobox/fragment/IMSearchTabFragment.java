/*
 * Searches one chat's messages for typed text. showInChat puts the session id in the arguments and
 * opens the fragment through SimpleActivity. Every edit of the search field reruns search over the
 * session's messages, and a tap on a row opens the chat at that message through IMThreadsFragment.
 * results and the adapter are filled together, so a row's position indexes its matching message.
 */
package com.belrozo.videobox.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.zoom.proguard.MessengerProvider;
import us.zoom.videomeetings.R;

/** Search in one chat: the messages holding the typed words; a tap opens the chat at the message. */
public class IMSearchTabFragment extends Fragment {
    private static final String ARG_SESSION_ID = "sessionId";
    /**
     * Kept in step with the adapter's rows: entry i is the message shown in row i.
     */
    private final List<ZoomMessage> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String sessionId;

    public static void showInChat(Fragment fragment, int requestCode, String sessionId) {
        Bundle args = new Bundle();
        args.putString(ARG_SESSION_ID, sessionId);
        SimpleActivity.showFromFragment(fragment, IMSearchTabFragment.class.getName(), args, requestCode);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zm_im_search_in_chat, container, false);
        sessionId = requireArguments().getString(ARG_SESSION_ID);
        EditText search = root.findViewById(R.id.edtSearch);
        ListView list = root.findViewById(R.id.listResults);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // Relies on results and the adapter holding the same order and count.
        list.setOnItemClickListener((parent, view, position, id) -> openResult(results.get(position)));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke rescans all of the session's messages from scratch.
                search(s.toString());
            }
        });
        root.findViewById(R.id.btnBack).setOnClickListener(v -> requireActivity().finish());
        return root;
    }

    private void search(String query) {
        // Both lists are cleared first, so a blank query or a missing session leaves an empty list
        // rather than stale rows.
        results.clear();
        adapter.clear();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
        // Trimmed and lowercased with Locale.ROOT so the match ignores case whatever the device's
        // language: a query of "  Hello " becomes "hello" and matches a body "Say HELLO there".
        String key = query.trim().toLowerCase(Locale.ROOT);
        if (session == null || key.isEmpty()) {
            return;
        }
        for (ZoomMessage message : session.getMessages()) {
            // Messages with no body text are skipped.
            if (message.getBody() != null && message.getBody().toLowerCase(Locale.ROOT).contains(key)) {
                results.add(message);
                adapter.add(message.getBody());
            }
        }
    }

    private void openResult(ZoomMessage message) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger.getSessionById(sessionId);
        // The anchor carries the message's server-side time; a session that is no longer found is
        // treated as a 1:1 chat.
        IMThreadsFragment.showChatAnchor(this, new MMContentMessageAnchorInfo(sessionId, message.getMessageID(),
                message.getServerSideTime(), session != null && session.isGroup()));
    }
}
