package us.zoom.proguard;

import android.content.Context;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.belrozo.videobox.ptapp.ZMsgProtos;

import java.util.LinkedHashMap;
import java.util.List;

/** The styles of a message's text, and the files sent with it, as font-style items. */
public final class FontStyleUtils {
    /** Style item types: bold, italic; files: a picture, a file. */
    private static final long TYPE_BOLD = 1;
    private static final long TYPE_ITALIC = 2;
    private static final long TYPE_IMAGE = 1048576L;
    private static final long TYPE_FILE = 33554432L;

    private FontStyleUtils() {
    }

    /** The styles of the text that the message carries as a whole; none here (styles go as items). */
    public static ZMsgProtos.FontStyle buildFontStyle(CharSequence text, Object extra) {
        return null;
    }

    /** Adds an item for each bold or italic range of the text. */
    public static void collectStyleItems(CharSequence text, List<ZMsgProtos.FontStyleItem> items, int start) {
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        for (StyleSpan span : spanned.getSpans(0, spanned.length(), StyleSpan.class)) {
            long type = span.getStyle() == android.graphics.Typeface.BOLD ? TYPE_BOLD : TYPE_ITALIC;
            items.add(new ZMsgProtos.FontStyleItem(type, spanned.getSpanStart(span), spanned.getSpanEnd(span), null));
        }
    }

    /** Adds an item for each picture and each other file, numbered on from start. */
    public static void collectFileStyleItems(Context context, List<ZMsgProtos.FontStyleItem> items,
                                             List<String> imagePaths, List<String> filePaths, int start,
                                             LinkedHashMap<String, SelfEmojiInfo> emojis) {
        int pos = start;
        if (imagePaths != null) {
            for (String path : imagePaths) {
                items.add(new ZMsgProtos.FontStyleItem(TYPE_IMAGE, pos, pos++, path));
            }
        }
        if (filePaths != null) {
            for (String path : filePaths) {
                items.add(new ZMsgProtos.FontStyleItem(TYPE_FILE, pos, pos++, path));
            }
        }
    }
}
