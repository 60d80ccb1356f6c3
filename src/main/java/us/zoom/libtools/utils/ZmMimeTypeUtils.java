/*
 * Maps a file name to a MIME type and a coarse kind by looking up its lowercased extension in a
 * fixed table, and uses that lookup to open a local file in another app through a FileProvider
 * URI. It also reads a picked content URI's name, type and size into FileInfo, puts text on the
 * clipboard and opens the dialer. getMimeTypeInfo is the one lookup that isVideoFile, isAudioFile
 * and openFile share; the other helpers stand on their own.
 */
package us.zoom.libtools.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import us.zoom.core.helper.ZMLog;

public final class ZmMimeTypeUtils {
    /**
     * The kind codes are compared as ints with the third column of TYPES, which is parsed at
     * lookup time, so that column must hold one of these numbers.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_GIF = 5;

    /**
     * Each row is extension, MIME type and kind code; the first matching row wins, and pdf and zip
     * have a MIME type but kind TYPE_OTHER.
     */
    private static final String[][] TYPES = {
            {"txt", "text/plain", "1"}, {"log", "text/plain", "1"}, {"md", "text/markdown", "1"},
            {"csv", "text/csv", "1"}, {"json", "application/json", "1"}, {"xml", "text/xml", "1"},
            {"mp3", "audio/mpeg", "2"}, {"m4a", "audio/mp4", "2"}, {"wav", "audio/wav", "2"}, {"ogg", "audio/ogg", "2"},
            {"mp4", "video/mp4", "3"}, {"3gp", "video/3gpp", "3"}, {"webm", "video/webm", "3"}, {"mkv", "video/x-matroska", "3"},
            {"jpg", "image/jpeg", "4"}, {"jpeg", "image/jpeg", "4"}, {"png", "image/png", "4"}, {"webp", "image/webp", "4"},
            {"gif", "image/gif", "5"}, {"pdf", "application/pdf", "0"}, {"zip", "application/zip", "0"}};

    public static class MimeTypeInfo {
        public final String mimeType;
        public final int fileType;

        MimeTypeInfo(String mimeType, int fileType) {
            this.mimeType = mimeType;
            this.fileType = fileType;
        }
    }

    private ZmMimeTypeUtils() {
    }

    /** The type of a file named so; null for an extension not known here. */
    public static MimeTypeInfo getMimeTypeInfo(String fileName) {
        // A name without a dot yields null; a name ending in a dot gives an empty extension that
        // no row matches, so it yields null too.
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return null;
        }
        // Only the part after the last dot counts, lowercased with Locale.ROOT whatever the device
        // language: "clip.tar.MP4" gives "mp4".
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String[] type : TYPES) {
            if (type[0].equals(ext)) {
                // For "song.MP3" the extension is "mp3", whose row yields mimeType "audio/mpeg"
                // and fileType 2, TYPE_AUDIO.
                return new MimeTypeInfo(type[1], Integer.parseInt(type[2]));
            }
        }
        return null;
    }

    public static boolean isVideoFile(String fileName) {
        MimeTypeInfo info = getMimeTypeInfo(fileName);
        return info != null && info.fileType == TYPE_VIDEO;
    }

    public static boolean isAudioFile(String fileName) {
        MimeTypeInfo info = getMimeTypeInfo(fileName);
        return info != null && info.fileType == TYPE_AUDIO;
    }

    /** Hands a local file to an app that can view it; false when no app can. */
    public static boolean openFile(Activity activity, File file) {
        MimeTypeInfo info = getMimeTypeInfo(file.getName());
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for the provider with this authority.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".videobox.files", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, info == null ? "*/*" : info.mimeType);
        // The read grant lets the receiving app open this content URI without storage access of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ZMLog.e("ZmMimeTypeUtils", "no app opens " + file.getName());
            return false;
        }
    }

    /** The name, type and size of a picked content; null when it can't be read. */
    public static us.zoom.core.data.FileInfo getFileInfo(android.content.Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // try-with-resources closes the cursor on every path, the early return included.
        try (android.database.Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE);
            // A provider without a display-name column falls back to the URI's last path segment.
            String name = nameIndex < 0 ? uri.getLastPathSegment() : cursor.getString(nameIndex);
            // A missing size column reads as 0, the same as an empty file.
            long size = sizeIndex < 0 ? 0 : cursor.getLong(sizeIndex);
            return new us.zoom.core.data.FileInfo(name, context.getContentResolver().getType(uri), size);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Puts the text on the clipboard. */
    public static void copyText(android.content.Context context, CharSequence text) {
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
        }
    }

    /** Opens the device's dialer with the number. */
    public static void dialNumber(android.content.Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // A context that is not an activity cannot start one without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ZMLog.e("ZmMimeTypeUtils", "no dialer for " + number);
        }
    }
}
