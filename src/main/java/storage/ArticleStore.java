/*
 * Keeps saved articles in a single SQLite table keyed by link, behind static read, save and delete
 * helpers. Each helper builds its own ArticleStore and closes it with try-with-resources, so no
 * connection outlives a call.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The reading list: articles saved on this device, one per link, in an SQLite table. */
public class ArticleStore extends SQLiteOpenHelper {
    private static final String TABLE = "saved_articles";

    private ArticleStore(Context context) {
        // The application context keeps no activity alive. The database is at version 1.
        super(context.getApplicationContext(), "articles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // link is the primary key, which lets saveArticle replace an article saved twice instead
        // of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE + " (link TEXT PRIMARY KEY, description TEXT, pub_date TEXT, title TEXT, extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static ArrayList<String> getSavedArticleLinks(Context context) {
        ArrayList<String> links = new ArrayList<>();
        try (ArticleStore store = new ArticleStore(context);
             Cursor cursor = store.getReadableDatabase().query(TABLE, new String[]{"link"}, null, null, null, null, null)) {
            // The query has no ORDER BY, so rows come in the order SQLite returns them. An empty
            // table gives an empty list.
            while (cursor.moveToNext()) {
                links.add(cursor.getString(0));
            }
        }
        return links;
    }

    /** Saves (or replaces) an article; returns how many were saved. */
    public static int saveArticle(Context context, String link, String description, String pubDate, String title, String extra) {
        ContentValues values = new ContentValues();
        values.put("link", link);
        values.put("description", description);
        values.put("pub_date", pubDate);
        values.put("title", title);
        values.put("extra", extra);
        try (ArticleStore store = new ArticleStore(context)) {
            // insertWithOnConflict returns -1 on failure, which maps to 0. A replaced row still
            // counts as 1.
            return store.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1 ? 0 : 1;
        }
    }

    public static boolean deleteArticle(String link, Context context) {
        try (ArticleStore store = new ArticleStore(context)) {
            // True only when a row with that link existed and was removed.
            return store.getWritableDatabase().delete(TABLE, "link = ?", new String[]{link}) > 0;
        }
    }
}
