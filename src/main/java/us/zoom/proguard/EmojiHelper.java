package us.zoom.proguard;

import android.graphics.Paint;

/** What the device can draw of emojis. */
public class EmojiHelper {
    /** The app draws emojis with its bundled emoji font (vanniktech's), which is always there. */
    public boolean isEmojiFontInstalled() {
        return true;
    }

    /** Holds an emoji (a character beyond the basic plane) that no font on the device can draw. */
    public boolean containsUnsupportedEmoji(CharSequence text) {
        if (text == null) {
            return false;
        }
        Paint paint = new Paint();
        String s = text.toString();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) && !paint.hasGlyph(new String(Character.toChars(cp)))) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
