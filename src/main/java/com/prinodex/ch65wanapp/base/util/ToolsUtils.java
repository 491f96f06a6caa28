package com.prinodex.ch65wanapp.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ToolsUtils {
    /**
     * Shared by every caller, so a click anywhere blocks any other within 500 ms.
     */
    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the last accepted click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        // A rejected click does not move the window; it counts from the last accepted one.
        lastClickTime = time;
        return false;
    }

    /**
     * Asks the phone to install the APK.
     */
    public static void openFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
