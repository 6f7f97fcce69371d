/*
 * Answers every query with a one-row cursor whose single "_data" column holds the URI path, or
 * null when the path is under /cloud/. The projection, selection, arguments and sort order are
 * ignored. uriOf builds these URIs from a file path, and every other provider operation returns
 * null, 0 or true without doing anything.
 */
package ixdanex.statusdownload.videowhatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The device gallery as pickers answer: content://gallery/<file path>, whose "_data" is that path;
 * an item under /cloud/ has no path.
 */
public class GalleryProvider extends ContentProvider {
    static Uri uriOf(String path) {
        return Uri.parse("content://gallery" + path);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        // Exactly one row is always added, so a caller that moves to the first row finds either
        // the path or null.
        cursor.addRow(new Object[]{uri.getPath().startsWith("/cloud/") ? null : uri.getPath()});
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
