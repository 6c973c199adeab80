/*
 * Resolves a picked Uri into a file path. It tries document providers first, then plain content
 * Uris, then the Uri's own path. Each provider query reads only the MediaStore DATA column and
 * falls back to the Uri's path when that gives nothing or throws.
 */
package net.bellevik.www.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked Uri.
 */
public class FileUtils {
    public static String getPath_above19(Context context, Uri uri) {
        // Document ids look like "kind:value", and the split parts choose a storage path or a
        // media table row.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // The part after the colon is taken relative to the primary external storage
                    // root, whatever volume is named before it.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                case "com.android.providers.downloads.documents":
                    // Some download ids are "raw:" followed by a full path, which is returned
                    // without the prefix.
                    if (docId.startsWith("raw:")) return docId.substring(4);
                    // Any other download id must be numeric, or parseLong throws here, outside the
                    // catch in getDataColumn.
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null, uri);
                case "com.android.providers.media.documents":
                    // Any kind other than image or video is looked up in the audio table.
                    Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]}, uri);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null, uri);
        }
        // Reached for non-content schemes and for document Uris from any other authority, since
        // the switch has no default.
        return uri.getPath();
    }

    public static String getFilePath_below19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null, uri);
    }

    /**
     * The MediaStore _data column, or the Uri's own path when the provider has none.
     */
    private static String getDataColumn(Context context, Uri contentUri, String selection, String[] args, Uri uri) {
        // try-with-resources closes the cursor even when reading it throws.
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the original uri's path, not contentUri's, so the caller still gets a path
        // when the lookup fails.
        return uri.getPath();
    }
}
