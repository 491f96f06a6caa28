/*
 * Covers the settings screen opened from the My tab. The switch for downloading without Wi-Fi must
 * keep its state in a reopened screen, and a folder picked in SelectPathActivity must receive the
 * next game download. The folder browser must stop at the file system root, and clearing the cache
 * must empty both the internal and the external cache folders. Download steps use helpers of
 * DownloadJobsTest.
 */
package com.prinodex.ch65wanapp;

import static com.prinodex.ch65wanapp.DownloadJobsTest.row;
import static com.prinodex.ch65wanapp.DownloadJobsTest.service;
import static com.prinodex.ch65wanapp.DownloadJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.prinodex.ch65wanapp.game.activity.GameDetailActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.my.activity.SelectPathActivity;
import com.prinodex.ch65wanapp.my.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings (download without Wi-Fi, download folder, clear cache). */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Test
    public void wifiSwitchIsKeptAndChosenFolderTakesTheNextDownload() throws Exception {
        MainActivity main = DownloadJobsTest.home();
        SettingActivity setting = settings(main);
        ImageView icon = setting.findViewById(R.id.iv_download);
        // The icon is checked by the drawable resource it was made from: ic_my_close for off,
        // ic_my_open for on.
        assertEquals(R.drawable.ic_my_close, shadowOf(icon.getDrawable()).getCreatedFromResId());
        setting.findViewById(R.id.tab_download).performClick();
        assertEquals(R.drawable.ic_my_open, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A new SettingActivity still showing ic_my_open proves the choice was kept.
        setting = settings(main);
        icon = setting.findViewById(R.id.iv_download);
        assertEquals(R.drawable.ic_my_open, shadowOf(icon.getDrawable()).getCreatedFromResId());

        RecyclerView hot = main.findViewById(R.id.rv_ranking);
        row(hot, "部落冲突：黎明").findViewById(R.id.btn_goto).performClick();
        service();
        assertTrue(DownloadJobsTest.waitLong(() -> shows(row(hot, "部落冲突：黎明"), "下载完成")));
        // The first download lands in the default folder, 65wanAPP under the app's external files
        // folder, named by game id 108.
        File first = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("65wanAPP"), "108.apk");
        DownloadJobsTest.assertInstall(first);

        // games sits beside 65wanAPP, under the same external files root.
        File games = new File(first.getParentFile().getParentFile(), "games");
        games.mkdirs();
        setting.findViewById(R.id.tab_download_setting).performClick();
        SelectPathActivity select = Phone.openNext(SelectPathActivity.class);
        EditText path = select.findViewById(R.id.et_path);
        // The picker opens at the current download folder, written with a trailing slash.
        assertEquals(first.getParent() + "/", path.getText().toString());
        select.findViewById(R.id.ll_back).performClick();
        // One step up gives the parent without a slash, which is where games was created.
        assertEquals(games.getParent(), path.getText().toString());
        // open() taps the list entry equal to the full path, so entries are path strings.
        open(select, games.getPath());
        assertEquals(games.getPath(), path.getText().toString());
        select.findViewById(R.id.btn_confirm).performClick();
        assertTrue(select.isFinishing());

        row(hot, "部落冲突：黎明").performClick();
        GameDetailActivity detail = Phone.openNext(GameDetailActivity.class);
        Phone.idle(100);
        detail.findViewById(R.id.btn_goto).performClick();
        service();
        // 108.apk inside games proves the chosen folder took this download.
        File second = new File(games, "108.apk");
        assertTrue(DownloadJobsTest.waitLong(second::exists));
        DownloadJobsTest.assertServed(second, "108", 0.55);
        DownloadJobsTest.assertInstall(second);
    }

    @Test
    public void folderBrowserStopsAtRootAndClearCacheEmptiesCaches() throws Exception {
        SettingActivity setting = settings(DownloadJobsTest.home());
        setting.findViewById(R.id.tab_download_setting).performClick();
        SelectPathActivity select = Phone.openNext(SelectPathActivity.class);
        EditText path = select.findViewById(R.id.et_path);
        // Each back step must equal File.getParent of the path before it, which also drops the
        // trailing slash of the first path.
        while (!path.getText().toString().equals("/")) {
            String before = path.getText().toString();
            select.findViewById(R.id.ll_back).performClick();
            assertEquals(new File(before).getParent(), path.getText().toString());
        }
        assertTrue(((ListView) select.findViewById(R.id.lv_content)).getCount() > 0);
        // One more back at / only toasts and leaves the path unchanged.
        select.findViewById(R.id.ll_back).performClick();
        assertEquals("已到最上级目录", ShadowToast.getTextOfLatestToast());
        assertEquals("/", path.getText().toString());
        select.findViewById(R.id.iv_back).performClick();
        assertTrue(select.isFinishing());

        File cache = setting.getCacheDir();
        File external = setting.getExternalCacheDir();
        // A nested folder and a file in each cache check that clearing removes subfolders as well
        // as files.
        new File(cache, "img/a").mkdirs();
        assertTrue(new File(cache, "img/a/b.png").createNewFile());
        assertTrue(new File(external, "c.tmp").createNewFile());
        setting.findViewById(R.id.tab_delete_cache).performClick();
        assertEquals(0, cache.list().length);
        assertEquals(0, external.list().length);
    }

    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.ll_my).performClick();
        // The idle lets the My tab show before its settings row is clicked.
        Phone.idle(100);
        main.findViewById(R.id.ll_setting).performClick();
        return Phone.openNext(SettingActivity.class);
    }

    private static void open(SelectPathActivity select, String dir) {
        ListView list = select.findViewById(R.id.lv_content);
        for (int i = 0; i < list.getCount(); i++) {
            if (dir.equals(list.getItemAtPosition(i))) {
                // No view is passed; the position doubles as the row id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(dir + " not listed");
    }
}
