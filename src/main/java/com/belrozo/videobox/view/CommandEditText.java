package com.belrozo.videobox.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belrozo.videobox.util.TextCommandHelper;

import java.util.ArrayList;
import java.util.List;

/** The text field of a chat input, which holds commands (slash commands, mentions) as spans. */
public class CommandEditText extends AppCompatEditText {
    /** What a send of the input is: a message, a robot's slash command, or a GIF search. */
    public enum SendMsgType {
        MESSAGE, SLASH_COMMAND, GIPHY
    }

    /** Told when the user runs a command from the field. */
    public interface OnCommandActionListener {
        void onCommandAction(String command);
    }

    private OnCommandActionListener commandActionListener;
    private String sessionId;
    private boolean commandsEnabled;

    public CommandEditText(Context context) {
        super(context);
    }

    public CommandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(boolean commandsEnabled, String sessionId, Object extra) {
        this.commandsEnabled = commandsEnabled;
        this.sessionId = sessionId;
    }

    public void setOnCommandActionListener(OnCommandActionListener listener) {
        commandActionListener = listener;
    }

    public OnCommandActionListener getOnCommandActionListener() {
        return commandActionListener;
    }

    /** A "/giphy" text is a GIF search; a text led by a robot's slash command is that command. */
    public SendMsgType getSendMsgType(String sessionId, boolean commandsAllowed) {
        String text = getText() == null ? "" : getText().toString().trim();
        if (commandsAllowed && text.startsWith("/giphy")) {
            return SendMsgType.GIPHY;
        }
        if (commandsAllowed && text.startsWith("/") && !getCommandSpans(1).isEmpty()) {
            return SendMsgType.SLASH_COMMAND;
        }
        return SendMsgType.MESSAGE;
    }

    public List<TextCommandHelper.CommandSpan> getCommandSpans(int type) {
        return getCommandSpans(getText(), type);
    }

    /** The commands of the given type in the text, in order, each with its place set. */
    public List<TextCommandHelper.CommandSpan> getCommandSpans(Editable text, int type) {
        List<TextCommandHelper.CommandSpan> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        TextCommandHelper.CommandSpan[] spans = text.getSpans(0, text.length(), TextCommandHelper.CommandSpan.class);
        for (TextCommandHelper.CommandSpan span : spans) {
            if (span.getType() == type) {
                span.setRange(text.getSpanStart(span), text.getSpanEnd(span));
                result.add(span);
            }
        }
        java.util.Collections.sort(result, (a, b) -> a.getStart() - b.getStart());
        return result;
    }

    /** Marks the text's first occurrence of label as a command of the given type (jid: its target). */
    public void addCommand(int type, String label, String arg, String jid, int from) {
        Editable text = getText();
        if (text == null || label == null) {
            return;
        }
        int start = text.toString().indexOf(label, Math.max(0, from));
        if (start < 0) {
            return;
        }
        text.setSpan(new TextCommandHelper.CommandSpan(type, jid, label), start, start + label.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isCommandsEnabled() {
        return commandsEnabled;
    }
}
