/*
 * Serves files from the app's private files directory through content URIs whose authority is the
 * package name plus ".provider". openFile resolves the URI path under that directory and opens it
 * read-only. getType labels every matching URI image/png, and query builds a one-row cursor of
 * image metadata for the named file. insert, update and delete change nothing. The UriMatcher
 * built in onCreate is the state that openFile and getType test against.
 */
package com.evvito.helpers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {

    private static final String CLASS_NAME = "CachedFileProvider";

    /**
     * Uses only match code 1; it is null until onCreate runs.
     */
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Without a context no pattern is added, and every URI later fails to match.
        if (getContext() != null) {

            // "*" matches exactly one path segment, so a path such as /photo.png matches but
            // /a/b.png does not.
            uriMatcher.addURI(getContext().getPackageName() + ".provider", "*", 1);
        }

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {

        if (uriMatcher.match(uri) != 1) {

            throw new FileNotFoundException("Unsupported uri: " + uri);
        }

        File baseDir = getContext().getFilesDir();
        File file = new File(baseDir, uri.getPath());

        String basePath;
        String filePath;

        try {

            // Canonical paths resolve ".." segments and symbolic links, so the prefix check below
            // compares the file's real location.
            basePath = baseDir.getCanonicalPath();
            filePath = file.getCanonicalPath();

        } catch (IOException e) {

            throw new FileNotFoundException("Unsupported uri: " + uri);
        }

        // Adding the separator requires a true child: a sibling directory whose name starts with
        // the same text fails, and so does the files directory itself.
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {

            throw new FileNotFoundException("Unsupported uri: " + uri);
        }

        // Opens the canonical path that passed the check, not the raw URI path, and always
        // read-only whatever mode was asked for.
        return ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(@NonNull Uri uri) {

        if (uriMatcher.match(uri) != 1) {

            return null;
        }

        return "image/png";
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A null projection defaults to four columns: name, size, id and MIME type.
        if (projection == null) {

            projection = new String[]{

                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.MIME_TYPE
            };
        }

        long now = System.currentTimeMillis();

        MatrixCursor cursor = new MatrixCursor(projection);

        // Metadata is read from the files directory that openFile serves, keyed by the last path
        // segment only. For a missing file, length() reports 0.
        File file = new File(getContext().getFilesDir() + File.separator + uri.getLastPathSegment());

        // Column names are compared ignoring case; a column not handled below stays null in the
        // row.
        Object[] row = new Object[projection.length];

        for (int i = 0; i < projection.length; i++) {

            if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DISPLAY_NAME) == 0) {

                row[i] = uri.getLastPathSegment();

            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.SIZE) == 0) {

                row[i] = file.length();

            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATA) == 0) {

                // The DATA column holds the File object itself, not a path string.
                row[i] = file;

            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.MIME_TYPE) == 0) {

                row[i] = "image/png";

            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_ADDED) == 0 ||
                    projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_MODIFIED) == 0 ||
                    projection[i].compareToIgnoreCase(MediaStore.Images.Media.DATE_TAKEN) == 0) {

                // All three date columns report the time of this query, not the file's times.
                row[i] = now;

            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media._ID) == 0) {

                row[i] = 0;

            } else if (projection[i].compareToIgnoreCase(MediaStore.Images.Media.ORIENTATION) == 0) {

                row[i] = 0;
            }
        }

        // Exactly one row is returned, even when the file does not exist.
        cursor.addRow(row);

        return cursor;
    }

    /**
     * Deletion, insertion and update report 0 rows or a null URI and leave files as they are.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }
}
