/*
 * Renders one chat row from its item and forwards taps on the row, the sender name, the pin mark,
 * the reaction line and the links in the body to listeners kept by the base view. setMessageItem
 * stores the item that the click handlers read later. Most of those handlers check for a null
 * item, so a tap before the first bind does nothing. Each bind resets the visibility, text and
 * background of every part, so a reused row keeps nothing from its previous item.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.zoom.proguard.ListUtils;

import us.zoom.proguard.EmojiReaction;
import us.zoom.videomeetings.R;

/**
 * Shows a row of a chat as text: a message with its sender (left out when grouped with the one
 * before), its pin and reactions; a time divider as the time; the other rows as their label.
 */
public class MMMessageTextView extends AbsMessageView implements AbsMessageView.MessageItemView {
    private final TextView txtScreenName;
    private final TextView txtMessage;
    private final TextView txtPinned;
    private final TextView txtReactions;
    private MMMessageItem item;
    /**
     * When true, the sender line is hidden for every item. It is read only inside setMessageItem,
     * so setCompact must be called before binding to take effect.
     */
    private boolean compact;

    public MMMessageTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.zm_mm_message_text, this, true);
        txtScreenName = findViewById(R.id.txtScreenName);
        txtMessage = findViewById(R.id.txtMessage);
        txtPinned = findViewById(R.id.txtPinned);
        txtReactions = findViewById(R.id.txtReactionLabel);
        // A tap on a real message goes to onClickMessage and a tap on a load-more row goes to
        // onClickLoadMore. Other rows, or a row that has not been bound yet, ignore the tap.
        setOnClickListener(v -> {
            if (onClickMessageListener != null && item != null && item.isRealMessage) {
                onClickMessageListener.onClickMessage(item);
            } else if (onClickMessageListener != null && item != null && item.messageType == MMMessageItem.TYPE_LOAD_MORE) {
                onClickMessageListener.onClickLoadMore();
            }
        });
        // The long press is consumed only when the row holds a real message and the listener
        // returns true; otherwise it is left unhandled. setOnClickMoreOptionsListener replaces
        // this handler.
        setOnLongClickListener(v -> onShowContextMenuListener != null && item != null && item.isRealMessage
                && onShowContextMenuListener.onLongClickMessage(v, item));
        txtReactions.setOnClickListener(v -> {
            if (onClickReactionLabelListener != null) {
                onClickReactionLabelListener.onClickReactionLabel(v, item);
            }
        });
        // A long press on the reaction line acts on the first reaction only. With no reactions the
        // press is not consumed.
        txtReactions.setOnLongClickListener(v -> onClickReactionLabelListener != null && item != null
                && !item.getEmojiReactions().isEmpty()
                && onClickReactionLabelListener.onLongClickReaction(v, item, item.getEmojiReactions().get(0)));
        txtScreenName.setOnClickListener(v -> {
            if (onClickAvatarListener != null && item != null) {
                onClickAvatarListener.onClickAvatar(item, v);
            }
        });
    }

    void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public MMMessageItem getMessageItem() {
        return item;
    }

    @Override
    public void setMessageItem(MMMessageItem item) {
        this.item = item;
        Context context = getContext();
        // The sender label wins when the item has one. Otherwise senderName is used, and when that
        // is null the name line is hidden below.
        String sender = item.hasSenderLabel ? item.getSenderLabel() : item.senderName;
        boolean showSender = item.isRealMessage && !compact && !item.groupedWithPrevious && sender != null;
        txtScreenName.setVisibility(showSender ? View.VISIBLE : View.GONE);
        txtScreenName.setText(sender);
        // Time, unread, divider, load-more and deleted rows show a fixed label or the formatted
        // server time; every other type shows the body with tappable links.
        switch (item.messageType) {
            case MMMessageItem.TYPE_TIME:
                // serverSideTime goes to DateUtils as milliseconds since the epoch and is shown
                // with both date and time.
                txtMessage.setText(DateUtils.formatDateTime(context, item.serverSideTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                break;
            case MMMessageItem.TYPE_UNREAD_MARKER:
                txtMessage.setText(R.string.zm_lbl_new_messages_videobox);
                break;
            case MMMessageItem.TYPE_THREAD_DIVIDER:
                txtMessage.setText(R.string.zm_lbl_replies_videobox);
                break;
            case MMMessageItem.TYPE_LOAD_MORE:
                txtMessage.setText(R.string.zm_btn_load_more_videobox);
                break;
            case MMMessageItem.TYPE_RECALLED:
                txtMessage.setText(R.string.zm_lbl_message_deleted_videobox);
                break;
            default:
                txtMessage.setText(withLinks(item));
        }
        txtPinned.setVisibility(item.isPinned ? View.VISIBLE : View.GONE);
        // Each reaction adds its emoji, a space, its count and two spaces. For example, A with 3
        // and B with 1 give "A 3  B 1  ", which is trimmed to "A 3  B 1".
        StringBuilder reactions = new StringBuilder();
        for (EmojiReaction reaction : item.getEmojiReactions()) {
            reactions.append(reaction.getEmoji()).append(' ').append(reaction.getCount()).append("  ");
        }
        txtReactions.setText(reactions.toString().trim());
        // The untrimmed builder is empty only when there are no reactions, and then the line is
        // hidden.
        txtReactions.setVisibility(reactions.length() == 0 ? View.GONE : View.VISIBLE);
        // Resource 0 clears a highlight left from a previous item bound to this view.
        setBackgroundResource(item.isHighlighted ? R.color.zm_message_highlight_videobox : 0);
    }

    /**
     * Matches three digits, then two groups of three or four digits, each group optionally
     * preceded by one dash or space, all between word breaks. For example, "123 456 7890" matches
     * and is reduced to "1234567890" below.
     */
    private static final Pattern MEETING_NO = Pattern.compile("\\b\\d{3}[- ]?\\d{3,4}[- ]?\\d{3,4}\\b");

    /**
     * The body with its links and meeting numbers tappable: a link opens the row listener's link
     * menu, a meeting number its meeting-number menu; a tap or long press beside them is the row's.
     */
    private CharSequence withLinks(MMMessageItem item) {
        SpannableString text = new SpannableString(item.body == null ? "" : item.body);
        // URLs are scanned before meeting numbers. A digit run inside a URL therefore already
        // carries a span, and the overlap check below skips it.
        for (Pattern pattern : new Pattern[] {Patterns.WEB_URL, MEETING_NO}) {
            Matcher found = pattern.matcher(text);
            while (found.find()) {
                String link = found.group();
                String number = link.replaceAll("[- ]", "");
                boolean isLink = pattern == Patterns.WEB_URL;
                // A URL always gets a span; a digit match gets one only when ListUtils accepts it
                // as a meeting number. getSpans returns spans touching the range, so clickable
                // spans never overlap.
                if ((isLink || ListUtils.isMeetingNumber(number))
                        && text.getSpans(found.start(), found.end(), ClickableSpan.class).length == 0) {
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The link case passes the matched text as written; the meeting-number
                            // case passes the digits without separators.
                            if (isLink && onShowContextMenuListener != null) {
                                onShowContextMenuListener.onShowLinkContextMenu(widget, item, link);
                            } else if (!isLink && onClickMeetingNOListener != null) {
                                onClickMeetingNOListener.onClickMeetingNO(number);
                            }
                        }
                    }, found.start(), found.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // LinkMovementMethod lets a ClickableSpan receive touches. It is set only when at least
        // one span exists and is cleared for a plain body.
        boolean linked = text.getSpans(0, text.length(), ClickableSpan.class).length > 0;
        txtMessage.setMovementMethod(linked ? LinkMovementMethod.getInstance() : null);
        if (linked) {
            txtMessage.setOnClickListener(v -> {
                // LinkMovementMethod selects the span under a touch and removes the selection
                // elsewhere. A negative start therefore means no link was hit, and the tap is
                // forwarded to the row's click listener.
                if (txtMessage.getSelectionStart() < 0) { // a tap beside the links
                    performClick();
                }
            });
            // A long press on the body is forwarded to the row's current long-click listener.
            txtMessage.setOnLongClickListener(v -> performLongClick());
        }
        return text;
    }

    /** A long press opens the row's options, when the list offers them. */
    @Override
    public void setOnClickMoreOptionsListener(OnClickMoreOptionsListener listener) {
        // super keeps the listener in the base view. The row's long-click handler is then replaced
        // by one that always consumes the press and asks for options, for any bound row type.
        super.setOnClickMoreOptionsListener(listener);
        setOnLongClickListener(v -> {
            if (item != null) {
                listener.onClickMoreOptions(item);
            }
            return true;
        });
    }

    /** A tap on the pin mark acts on the pin. */
    @Override
    public void setOnClickStarListener(OnClickStarListener listener) {
        super.setOnClickStarListener(listener);
        // Only taps on the pin mark reach this listener; a tap elsewhere on the row still goes to
        // the message listener.
        txtPinned.setOnClickListener(v -> {
            if (item != null) {
                listener.onClickStar(item);
            }
        });
    }
}
