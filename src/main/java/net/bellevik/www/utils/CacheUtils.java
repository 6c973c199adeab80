/*
 * Deletes everything inside the app's internal and external cache folders and leaves the folders
 * themselves in place.
 */
package net.bellevik.www.utils;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    /**
     * Empties the internal and external cache directories.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // Null for a missing external cache or for a plain file, which ends the recursion.
        if (files == null) return;
        for (File file : files) {
            deleteContents(file);
            // Runs after the recursive call so that a directory is already empty when it is
            // deleted. Failed deletes are ignored.
            file.delete();
        }
    }
}
