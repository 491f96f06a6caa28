package com.prinodex.ch65wanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import portal.PortalServer;

/** Plays the phone for the tests and the start command: the portal stand-in, the main looper, started screens. */
public final class Phone {
    private static PortalServer server;

    private Phone() {
    }

    /** Starts the portal stand-in once and points HttpApi at it; clears subscribers left by an earlier test. */
    public static PortalServer server() {
        if (server == null) {
            server = PortalServer.start();
        }
        // Each Robolectric sandbox loads its own Phone, so the address is set again every time.
        System.setProperty("api.server", server.baseUrl());
        // Replacing the private default instance makes getDefault build a fresh bus. If greenrobot
        // renames the field, this throws and every test that calls server fails.
        try {
            Field f = EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return server;
    }

    /** Runs the main looper until the condition holds or a few seconds pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The limit is 8 seconds. Each pass first runs what is queued on the main looper, then
        // sleeps 20 ms so work on other threads, such as the portal's answers, can go on.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** Lets the main looper run for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles the looper at least once, even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // This restores the interrupt flag, which Thread.sleep clears when it throws.
            Thread.currentThread().interrupt();
        }
    }

    /** A loopback address where nothing listens: requests to it fail as in a network outage. */
    public static String unreachable() {
        // Port 0 lets the OS pick a free port. The socket is closed on return, so nothing listens
        // there unless another program takes the port.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A load-more while the portal can't be reached, as in a brief outage; returns when the list has given up. */
    public static void loadMoreOffline(SwipeToLoadLayout swipe) {
        String server = System.getProperty("api.server");
        System.setProperty("api.server", unreachable());
        swipe.setLoadingMore(true);
        // The real address is put back right after setLoadingMore and before the looper runs
        // again. Only what starts inside that call gets the dead port.
        System.setProperty("api.server", server);
        View footer = swipe.findViewById(R.id.swipe_load_more_footer);
        if (!waitFor(() -> footer.getVisibility() != View.VISIBLE)) {
            throw new AssertionError("the failed load-more did not end");
        }
    }

    /** The next activity the app asked the phone to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the next started intent names, as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Class<T> expected) {
        Intent intent = nextStarted();
        // Checking the class name makes a wrong screen fail here, with its intent in the message.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // The screen is built with the app's own intent, so it sees the extras it was sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts of every shown TextView under the root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there. Texts that
        // are empty after trimming are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720 x 1280 px is StartApp's w360dp-h640dp at xhdpi (2 px per dp).
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
