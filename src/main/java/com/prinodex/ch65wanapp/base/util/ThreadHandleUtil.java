/*
 * The callback object is the only link between the two steps, so fields it sets in
 * onChildThreadWork are what onMainThreadWork reads.
 */
package com.prinodex.ch65wanapp.base.util;

import android.os.Handler;
import android.os.Looper;

import com.prinodex.ch65wanapp.base.http.HttpRequest;

/**
 * Runs onChildThreadWork on the shared pool, then onMainThreadWork on the main thread.
 */
public class ThreadHandleUtil {

    public static void execute(final ThreadHandleCallback callback) {
        // Bound to the main looper, so it works the same whichever thread calls execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        HttpRequest.getPool().execute(new Runnable() {
            @Override
            public void run() {
                callback.onChildThreadWork();
                // Posted only after onChildThreadWork returns; if that step throws, the
                // main-thread step never runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMainThreadWork();
                    }
                });
            }
        });
    }

    public interface ThreadHandleCallback {
        void onChildThreadWork();

        void onMainThreadWork();
    }
}
