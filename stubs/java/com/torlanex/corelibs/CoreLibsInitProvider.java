// Stand-in for the native filtering SDK part that binds the SDK's natives when the app starts: a
// content provider the manifest declares, so it runs before the Application and any use of
// ProxyUtils. It loads the stand-in native library (built from stubs/jni and found on the class
// path as /libcorelibs_standin.so) from a copy of its own, so that each class loader can bind it.
// Without the library the natives stay unbound and a native call throws UnsatisfiedLinkError.
package com.torlanex.corelibs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreLibsInitProvider extends ContentProvider {
    private static final Logger LOG = LoggerFactory.getLogger(CoreLibsInitProvider.class);
    private static final String LIBRARY = "/libcorelibs_standin.so";
    private static boolean loaded;

    @Override
    public boolean onCreate() {
        loadNativeLibrary();
        return true;
    }

    static synchronized void loadNativeLibrary() {
        if (loaded) {
            return;
        }
        try (InputStream library = CoreLibsInitProvider.class.getResourceAsStream(LIBRARY)) {
            if (library == null) {
                LOG.warn("No {} on the class path: the SDK's natives stay unbound", LIBRARY);
                return;
            }
            File copy = File.createTempFile("corelibs_standin", ".so");
            copy.deleteOnExit();
            Files.copy(library, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
            loaded = true;
        } catch (IOException | UnsatisfiedLinkError e) {
            LOG.warn("Cannot load {}", LIBRARY, e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
