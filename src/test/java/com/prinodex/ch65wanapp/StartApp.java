package com.prinodex.ch65wanapp;

import android.app.Activity;

import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): opens LoadActivity as the launcher would, follows it to
 * MainActivity, lets the app talk to the portal stand-in, prints the screen's texts and saves its
 * picture to target/start.png. Its name keeps surefire from running it with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.server();
        Robolectric.buildActivity(LoadActivity.class).setup();
        Activity main = Phone.openNext(MainActivity.class);
        // The run time is read in seconds from start.seconds, default 4; for example,
        // -Dstart.seconds=10 idles for 10000 ms.
        Phone.idle(Long.getLong("start.seconds", 4) * 1000);
        // The path is relative to the working directory.
        File picture = new File("target/start.png");
        Phone.savePng(main, picture);
        System.out.println("=== MainActivity shows:");
        for (String text : Phone.texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("=== picture: " + picture.getAbsolutePath());
    }
}
