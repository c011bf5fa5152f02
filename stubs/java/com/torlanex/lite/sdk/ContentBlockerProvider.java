/*
 * Stand-in for the content provider of the content-blocker SDK (com.torlanex.lite.sdk), which comes
 * with the SDK's library and is not available here. After the ACTION_UPDATE broadcast that
 * com.torlanex.sdksample.ContentBlockerService sends, Samsung Internet (and Yandex Browser) open the
 * app's rules through the authority <package>.contentBlocker.contentProvider; this hands them
 * filesDir/filters.txt, read-only. It holds no table, so the query and change calls have no data.
 */
package com.torlanex.lite.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class ContentBlockerProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File filters = new File(getContext().getFilesDir(), "filters.txt");
        return ParcelFileDescriptor.open(filters, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
