/*
 * Empties both cache directories depth first, keeping the two top folders.
 */
package com.prinodex.ch65wanapp.base.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /**
     * Deletes the contents of the internal and external cache folders.
     */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // External storage may be unavailable (null dir), and listFiles gives null for unreadable
        // folders.
        if (dir == null || dir.listFiles() == null) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                // Contents go first because File.delete fails on a non-empty directory; failed
                // deletes are ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
