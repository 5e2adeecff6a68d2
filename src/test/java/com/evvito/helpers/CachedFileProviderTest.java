/*
 * Writes small files into the app's storage and reads them back through the ContentResolver at the
 * com.evvito.provider authority, so each request goes through the registered provider. The first
 * test checks the bytes, the MIME type and the columns a query returns. The second checks that a
 * path other than a single name under the files directory is refused with FileNotFoundException.
 */
package com.evvito.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Reads a stored file through the manifest's provider, as an app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedFileProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Creates any missing parent folders, then writes five bytes, so size checks can expect 5.
     */
    private void store(File file) throws Exception {

        file.getParentFile().mkdirs();

        try (FileOutputStream out = new FileOutputStream(file)) {

            out.write(new byte[]{1, 2, 3, 4, 5});
        }
    }

    @Test
    public void servesAFileOfTheFilesDirectory() throws Exception {

        store(new File(context.getFilesDir(), "a.png"));

        Uri uri = Uri.parse("content://com.evvito.provider/a.png");

        try (InputStream in = resolver.openInputStream(uri)) {

            // Five bytes were written, so the stream must yield all five.
            assertEquals(5, in.readAllBytes().length);
        }

        // The expected type follows the .png name of the file.
        assertEquals("image/png", resolver.getType(uri));

        // A query with a null projection must still return one row carrying the display name and
        // the size.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {

            assertTrue(cursor.moveToFirst());
            assertEquals("a.png", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
            assertEquals(5, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
        }

        // Orientation is in degrees, as MediaStore defines the column.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.ORIENTATION}, null, null, null)) {

            assertTrue(cursor.moveToFirst());
            // The expected value for these five plain bytes is 0 degrees.
            assertEquals(0, cursor.getInt(0));
        }
    }

    @Test
    public void refusesUrisThatLeaveOneSegmentOfTheFilesDirectory() throws Exception {

        // Both files exist, so only the provider's own checks can refuse them.
        store(new File(context.getFilesDir(), "sub/a.png"));
        // This file sits beside the files directory in the app's data folder, and it is the target
        // of the encoded '..' path below.
        store(new File(context.getFilesDir().getParentFile(), "secret"));

        // The first URI has two segments. The second encodes its slash as %2F, so it arrives as
        // one segment that decodes to ../secret.
        for (String uri : new String[]{"content://com.evvito.provider/sub/a.png", "content://com.evvito.provider/..%2Fsecret"}) {

            try {

                resolver.openInputStream(Uri.parse(uri)).close();
                fail(uri);

            } catch (FileNotFoundException expected) {

            } catch (Exception e) {

                // Any other exception means the request failed some other way than
                // FileNotFoundException, which also fails the test.
                fail(uri + ": " + e);
            }
        }
    }
}
