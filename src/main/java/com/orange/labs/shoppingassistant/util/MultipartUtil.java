package com.orange.labs.shoppingassistant.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds the file parts of the upload requests.
 */
public class MultipartUtil {

    /**
     * Reads the picked image behind a content Uri into a part under the given field name, with
     * the file's name and media type. A file that cannot be read gives null.
     */
    public static MultipartBody.Part prepareFilePart(Context context, String partName, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        String type = resolver.getType(fileUri);
        try (InputStream in = resolver.openInputStream(fileUri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            RequestBody body = RequestBody.create(MediaType.parse(type != null ? type : "image/*"),
                    bytes.toByteArray());
            return MultipartBody.Part.createFormData(partName, fileName(resolver, fileUri), body);
        } catch (IOException e) {
            return null;
        }
    }

    private static String fileName(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }
}
