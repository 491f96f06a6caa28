/*
 * Starts the app as the launcher would: LoadActivity must finish itself after asking for
 * MainActivity. Once MainActivity has run for a moment, the last added, unhidden fragment must be
 * HomeFragment, among exactly two fragments.
 */
package com.prinodex.ch65wanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.main.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen leads to MainActivity with the home tab shown. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainWithHomeTab() {
        Phone.server();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertTrue(load.isFinishing());
        MainActivity main = Phone.openNext(MainActivity.class);
        Phone.idle(200);
        Fragment shown = null;
        // The loop keeps the last visible fragment, so a second visible one listed after
        // HomeFragment would fail the instanceof check.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                shown = f;
            }
        }
        assertTrue(shown instanceof HomeFragment);
        assertEquals(2, main.getFragmentManager().getFragments().size());
    }
}
