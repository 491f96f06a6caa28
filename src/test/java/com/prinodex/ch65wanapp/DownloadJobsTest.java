/*
 * Drives game downloads end to end against the local PortalServer. The first four tests tap
 * download buttons on the home, mobile-game, search and manager screens, run GameDownloadService
 * by hand for each queued start, and check row texts, progress bars, saved range rows, the partial
 * ".download" file, the finished bytes and the install intent. The last two call
 * MultiThreadDownload and FileDownloadThread directly to pin the range split, the percent and
 * speed math, the inclusive range end and resuming from saved ranges. The shared portal field is
 * set by home() or at the top of a test, and the @After hook releases held files.
 */
package com.prinodex.ch65wanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.prinodex.ch65wanapp.base.multidownload.DownloadCallback;
import com.prinodex.ch65wanapp.base.multidownload.DownloadInfo;
import com.prinodex.ch65wanapp.base.multidownload.DownloadSqlTool;
import com.prinodex.ch65wanapp.base.multidownload.FileDownloadThread;
import com.prinodex.ch65wanapp.base.multidownload.MultiDownloadManager;
import com.prinodex.ch65wanapp.base.multidownload.MultiThreadDownload;
import com.prinodex.ch65wanapp.game.activity.GameDetailActivity;
import com.prinodex.ch65wanapp.game.activity.MobileGameActivity;
import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.my.activity.GameDownloadActivity;
import com.prinodex.ch65wanapp.my.service.GameDownloadService;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.prinodex.ch65wanapp.search.activity.SearchResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Game downloads from the lists, the download manager, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Each test reassigns this from Phone.server(), either through home() or directly, before any
     * helper reads it.
     */
    static PortalServer portal;

    /**
     * The first tap comes before wifi() and only yields the non-WiFi toast. With WiFi on and files
     * held, the same tap leaves a partial download. Both the home row and the manager row then
     * show a two-digit percent from 10 to 99 and a bar above 0, while five range rows and the
     * ".download" file exist. After the release, 102.apk holds the served bytes, the range rows
     * are gone and an install intent follows.
     */
    @Test
    public void homeDownloadShowsProgressInOpenListsThenInstalls() throws Exception {
        MainActivity main = home();
        RecyclerView hot = main.findViewById(R.id.rv_ranking);
        row(hot, "仙侠奇缘").findViewById(R.id.btn_goto).performClick();
        service();
        assertEquals("当前非WIFI环境，请在设置里设置允许流量下载", ShadowToast.getTextOfLatestToast());
        wifi();
        main.findViewById(R.id.iv_top_download).performClick();
        RecyclerView list = Phone.openNext(GameDownloadActivity.class).findViewById(R.id.rv_content);
        portal.holdFiles(true);
        row(hot, "仙侠奇缘").findViewById(R.id.btn_goto).performClick();
        service();
        assertTrue(waitLong(() -> shows(row(hot, "仙侠奇缘"), "[1-9]\\d%") && bar(row(list, "仙侠奇缘")) > 0));
        String url = portal.baseUrl() + "/files/102.apk";
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("65wanAPP");
        assertEquals(5, DownloadSqlTool.getInstance().getInfos(url).size());
        assertTrue(new File(dir, "102.apk.download").exists());
        portal.holdFiles(false);
        assertTrue(waitLong(() -> shows(row(list, "仙侠奇缘"), "下载完成")));
        assertTrue(shows(row(hot, "仙侠奇缘"), "下载完成"));
        assertEquals(Arrays.asList("仙侠奇缘", "0M/0M", "下载完成"), Phone.texts(row(list, "仙侠奇缘")));
        // 0.6 MB means 0.6 × 1048576 = 629145.6, rounded to 629146 bytes.
        assertServed(new File(dir, "102.apk"), "102", 0.6);
        assertFalse(new File(dir, "102.apk.download").exists());
        assertEquals(0, DownloadSqlTool.getInstance().getInfos(url).size());
        assertInstall(new File(dir, "102.apk"));
    }

    /**
     * The detail screen's button, tapped while the list's job for the same game is still held,
     * gets the "already downloading" toast instead of a second job. Once the file is finished,
     * each later tap yields one install intent, which assertInstall consumes.
     */
    @Test
    public void secondStartWhileRunningAndFinishedFileInstallAtOnce() throws Exception {
        MainActivity main = home();
        wifi();
        main.findViewById(R.id.ll_phone_game).performClick();
        RecyclerView rows = Phone.openNext(MobileGameActivity.class).findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> row(rows, "王者战歌") != null));
        portal.holdFiles(true);
        row(rows, "王者战歌").findViewById(R.id.btn_goto).performClick();
        service();
        row(rows, "王者战歌").performClick();
        GameDetailActivity detail = Phone.openNext(GameDetailActivity.class);
        Phone.idle(100);
        detail.findViewById(R.id.btn_goto).performClick();
        service();
        assertEquals("正在下载中，请勿重复点击", ShadowToast.getTextOfLatestToast());
        portal.holdFiles(false);
        assertTrue(waitLong(() -> shows(row(rows, "王者战歌"), "下载完成")));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("65wanAPP"), "105.apk");
        assertInstall(apk);
        detail.findViewById(R.id.btn_goto).performClick();
        service();
        assertInstall(apk);
        assertServed(apk, "105", 0.7);

        // the finished address has left the manager, so starting it again downloads it again
        String url = portal.baseUrl() + "/files/105.apk";
        List<long[]> again = new ArrayList<>();
        MultiDownloadManager.getInstance().Start(url, apk.getParent(), "again.apk");
        MultiDownloadManager.getInstance().setDownloadCallback(url, callback(again));
        // The wait ends when the latest recorded event is the completion marker -2.
        assertTrue(waitLong(() -> again.size() > 0 && again.get(again.size() - 1)[0] == -2));

        // a start that finds no server reports the error, and the same address can be started again
        String lost = Phone.unreachable() + "/files/105.apk";
        List<long[]> events = new ArrayList<>();
        // Round n must leave exactly n events, the last being the error marker -3. So each round
        // adds only its error and no start event, and the second Start is accepted after the first
        // failed.
        for (int i = 1; i <= 2; i++) {
            MultiDownloadManager.getInstance().Start(lost, apk.getParent(), "lost.apk");
            MultiDownloadManager.getInstance().setDownloadCallback(lost, callback(events));
            int n = i;
            assertTrue(waitLong(() -> events.size() == n && events.get(n - 1)[0] == -3));
        }
    }

    /**
     * Tapping fl_download stops the job and shows the interrupted text at once. After the release
     * the row returns to the bare download label, while the saved ranges keep a partial count and
     * the ".download" file stays. The next tap resumes and completes the file.
     */
    @Test
    public void stopFromSearchResultsKeepsRangesThenResumes() throws Exception {
        MainActivity main = home();
        wifi();
        main.findViewById(R.id.ll_search).performClick();
        SearchActivity search = Phone.openNext(SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("末日");
        search.findViewById(R.id.iv_search).performClick();
        RecyclerView rows = Phone.openNext(SearchResultActivity.class).findViewById(R.id.rv_result);
        assertTrue(Phone.waitFor(() -> row(rows, "末日生存") != null));
        portal.holdFiles(true);
        row(rows, "末日生存").findViewById(R.id.btn_goto).performClick();
        service();
        assertTrue(waitLong(() -> shows(row(rows, "末日生存"), "[1-9]\\d%")));
        row(rows, "末日生存").findViewById(R.id.fl_download).performClick();
        assertTrue(shows(row(rows, "末日生存"), "下载中断"));
        service();
        portal.holdFiles(false);
        // matches() compares the whole text, so this waits for the bare label, not "下载完成" or
        // "下载中断".
        assertTrue(waitLong(() -> shows(row(rows, "末日生存"), "下载")));
        String url = portal.baseUrl() + "/files/112.apk";
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("65wanAPP");
        int saved = 0;
        // The stop must have kept some work: above 0 and below the full 0.75 × 1048576 = 786432
        // bytes.
        for (DownloadInfo i : DownloadSqlTool.getInstance().getInfos(url)) saved += i.getCompeleteSize();
        assertTrue("" + saved, saved > 0 && saved < 786432);
        assertTrue(new File(dir, "112.apk.download").exists());
        row(rows, "末日生存").findViewById(R.id.btn_goto).performClick();
        service();
        assertTrue(waitLong(() -> shows(row(rows, "末日生存"), "下载完成")));
        assertServed(new File(dir, "112.apk"), "112", 0.75);
    }

    /**
     * A running manager row shows "停止" and a moving bar, and its button stops the job. A later tap
     * runs it to completion with the bar at 100, and each tap on the finished row gives an install
     * intent. Deleting the finished row removes it. Deleting a second game's running job removes
     * its row and returns its list button to "下载", and 1.5 s later no 106.apk exists.
     */
    @Test
    public void managerStopsStartsDeletesAndInstalls() throws Exception {
        MainActivity main = home();
        wifi();
        main.findViewById(R.id.ll_phone_game).performClick();
        RecyclerView rows = Phone.openNext(MobileGameActivity.class).findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> row(rows, "梦幻农场") != null && row(rows, "极速赛车") != null));
        portal.holdFiles(true);
        row(rows, "梦幻农场").findViewById(R.id.btn_goto).performClick();
        service();
        main.findViewById(R.id.ll_my).performClick();
        Phone.idle(100);
        main.findViewById(R.id.ll_download_manager).performClick();
        RecyclerView list = Phone.openNext(GameDownloadActivity.class).findViewById(R.id.rv_content);
        assertTrue(waitLong(() -> shows(row(list, "梦幻农场"), "停止") && bar(row(list, "梦幻农场")) > 0));
        assertEquals(Arrays.asList("梦幻农场", "0M/0M", "停止"), Phone.texts(row(list, "梦幻农场")));
        row(list, "梦幻农场").findViewById(R.id.btn_goto).performClick();
        assertTrue(shows(row(list, "梦幻农场"), "下载中断"));
        service();
        portal.holdFiles(false);
        assertTrue(waitLong(() -> shows(row(list, "梦幻农场"), "下载")));
        row(list, "梦幻农场").findViewById(R.id.btn_goto).performClick();
        service();
        assertTrue(waitLong(() -> shows(row(list, "梦幻农场"), "下载完成")));
        assertEquals(100, bar(row(list, "梦幻农场")));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("65wanAPP"), "104.apk");
        assertServed(apk, "104", 0.4);
        assertInstall(apk);
        row(list, "梦幻农场").findViewById(R.id.btn_goto).performClick();
        service();
        assertInstall(apk);
        row(list, "梦幻农场").findViewById(R.id.iv_detele).performClick();
        assertTrue(Phone.waitFor(() -> row(list, "梦幻农场") == null));

        portal.holdFiles(true);
        row(rows, "极速赛车").findViewById(R.id.btn_goto).performClick();
        service();
        assertTrue(waitLong(() -> shows(row(list, "极速赛车"), "停止")));
        row(list, "极速赛车").findViewById(R.id.iv_detele).performClick();
        service();
        portal.holdFiles(false);
        assertTrue(waitLong(() -> row(list, "极速赛车") == null && shows(row(rows, "极速赛车"), "下载")));
        Phone.idle(1500);
        assertFalse(new File(apk.getParentFile(), "106.apk").exists());
    }

    /**
     * Runs after every test, pass or fail, so a test that ends while holding files does not leave
     * the server paused.
     */
    @After
    public void release() {
        Phone.server().holdFiles(false);
    }

    /**
     * 110.apk is 0.65 × 1048576 = 681574 bytes. The block is 681574 / 5 rounded up, which is
     * 136315, so range k starts at 136315 × k. Each of the first four ranges ends one byte before
     * the next start, and the last ends at 681574. Each progress percent must equal current × 100
     * / 681574 in integer division.
     */
    @Test
    public void rangesSplitProgressPercentSpeedAndReadClamp() throws Exception {
        portal = Phone.server();
        String url = portal.baseUrl() + "/files/110.apk";
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("t");
        List<long[]> events = new ArrayList<>();
        long begin = System.currentTimeMillis();
        MultiThreadDownload run = download(url, dir, "110.apk", events);
        assertTrue(Phone.waitFor(() -> events.size() > 0));
        List<String> ranges = new ArrayList<>();
        for (DownloadInfo i : DownloadSqlTool.getInstance().getInfos(url)) ranges.add(i.getStartPos() + "-" + i.getEndPos());
        assertEquals(Arrays.asList("0-136314", "136315-272629", "272630-408944", "408945-545259", "545260-681574"), ranges);
        assertTrue(waitLong(() -> events.get(events.size() - 1)[0] == -2));
        long secs = (System.currentTimeMillis() - begin) / 1000;
        for (long[] e : events) if (e[0] >= 0) assertEquals(e[1] * 100 / 681574, e[2]);
        assertEquals(100, run.getDownloadPercent());
        boolean speedOk = false;
        // Elapsed time is only known in whole seconds, so any s from 1 to secs + 1 is accepted for
        // 681574 / s / 1024 KB. At 2 s that is 340787 / 1024 = 332.
        for (long s = 1; s <= secs + 1; s++) speedOk |= run.getDownloadSpeed() == 681574 / s / 1024;
        assertTrue("" + run.getDownloadSpeed(), speedOk);
        assertServed(new File(dir, "110.apk"), "110", 0.65);

        File src = new File(dir, "src");
        Files.write(src.toPath(), new byte[300]);
        // A file URI with the inclusive range 0-99 copies exactly 100 of the 300 bytes.
        FileDownloadThread t = new FileDownloadThread(0, src.toURI().toString(), new File(dir, "out"), 0, 99, 0);
        t.start();
        t.join();
        assertTrue(t.isFinished());
        assertEquals(100, t.getDownloadSize());

        // the network pauses after 64 KB, one byte before the range's inclusive end: that byte still comes
        portal.holdFiles(true);
        File head = new File(dir, "head");
        // The inclusive end 65536 gives 65537 bytes. The wait proves the first 65536 arrived
        // before the release, and the last check compares stored byte 65536 with the server's
        // pattern.
        FileDownloadThread h = new FileDownloadThread(0, url, head, 0, 65536, 0);
        h.start();
        assertTrue(Phone.waitFor(() -> h.getDownloadSize() >= 65536));
        portal.holdFiles(false);
        h.join();
        assertEquals(65537, h.getDownloadSize());
        assertEquals(PortalServer.fileByte(65536, "110".hashCode()), Files.readAllBytes(head.toPath())[65536]);
    }

    /**
     * Seeds 111.apk, 0.2 MB = 209715 bytes, all set to 7, and five saved ranges. Range 0 (41943 of
     * 0-41942) and range 4 (167772 + 41943 = 209715) are done. Range 1 resumes at 41943 + 20000 =
     * 61943, and ranges 2 and 3 start from scratch. So bytes below 61943 and from 167772 on keep
     * the 7.
     */
    @Test
    public void resumeFetchesOnlyWhatSavedRangesLack() throws Exception {
        portal = Phone.server();
        String url = portal.baseUrl() + "/files/111.apk";
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("t");
        File file = new File(dir, "111.apk");
        byte[] old = new byte[209715];
        Arrays.fill(old, (byte) 7);
        Files.write(file.toPath(), old);
        DownloadSqlTool.getInstance().insertInfos(Arrays.asList(new DownloadInfo(0, 0, 41942, 41943, url),
                new DownloadInfo(1, 41943, 83885, 20000, url), new DownloadInfo(2, 83886, 125828, 0, url),
                new DownloadInfo(3, 125829, 167771, 0, url), new DownloadInfo(4, 167772, 209715, 41943, url)));
        // a cancel right after the start reports the cancel; the resume below still finds its ranges
        List<long[]> stopped = new ArrayList<>();
        download(url, dir, "111.apk", stopped).Cancel();
        // Waits for any end marker (-2, -3 or -4), then requires the cancel.
        assertTrue(waitLong(() -> stopped.size() > 0 && stopped.get(stopped.size() - 1)[0] < -1));
        assertEquals(-4, stopped.get(stopped.size() - 1)[0]);
        List<long[]> events = new ArrayList<>();
        download(url, dir, "111.apk", events);
        assertTrue(waitLong(() -> events.size() > 0 && events.get(events.size() - 1)[0] < 0));
        assertEquals(-2, events.get(events.size() - 1)[0]);
        // The second event's count already includes the saved 41943 + 20000 + 41943 = 103886
        // bytes.
        assertTrue(events.get(1)[1] >= 103886);
        byte[] got = Files.readAllBytes(file.toPath());
        for (int i = 0; i < got.length; i++) {
            boolean kept = i < 61943 || i >= 167772;
            assertEquals("byte " + i, kept ? 7 : PortalServer.fileByte(i, "111".hashCode()), got[i]);
        }
        assertEquals(0, DownloadSqlTool.getInstance().getInfos(url).size());
    }

    /**
     * The callback is set before start(), so the first events are recorded.
     */
    private static MultiThreadDownload download(String url, File dir, String name, List<long[]> events) {
        MultiThreadDownload run = new MultiThreadDownload(url, dir.getPath(), name);
        run.setCallback(callback(events));
        run.start();
        return run;
    }

    /**
     * Records each event as a long[]. The markers are -1 start, -2 complete, -3 error and -4
     * cancel, and progress is {total, current, percent}; the tests tell progress apart by a first
     * value of 0 or more.
     */
    private static DownloadCallback callback(List<long[]> events) {
        return new DownloadCallback() {
            public void onStart() { events.add(new long[]{-1}); }
            public void onDownload(long total, long current, int percent) { events.add(new long[]{total, current, percent}); }
            public void onComplete() { events.add(new long[]{-2}); }
            public void onError() { events.add(new long[]{-3}); }
            public void onCancel() { events.add(new long[]{-4}); }
        };
    }

    /**
     * Clears the service's static download list so earlier jobs don't appear. It then launches
     * through LoadActivity and waits, ignoring the result, until the ranking shows 仙侠奇缘.
     */
    static MainActivity home() {
        portal = Phone.server();
        GameDownloadService.gameDownloadList.clear();
        Robolectric.buildActivity(LoadActivity.class).setup();
        MainActivity main = Phone.openNext(MainActivity.class);
        Phone.waitFor(() -> row(main.findViewById(R.id.rv_ranking), "仙侠奇缘") != null);
        return main;
    }

    /**
     * Checks only attached children for a text equal to the title; returns null when the row is
     * not bound.
     */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Robolectric only records startService calls, so this runs create and startCommand for the
     * next recorded intent. Each tap that starts the service needs one call, in order.
     */
    static void service() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GameDownloadService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Marks the active network as connected WiFi so the service's network check passes.
     */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static boolean shows(View row, String regex) {
        return row != null && Phone.texts(row).stream().anyMatch(t -> t.matches(regex));
    }

    /**
     * The second wait runs only if the first timed out, doubling the time allowed.
     */
    static boolean waitLong(BooleanSupplier cond) {
        return Phone.waitFor(cond) || Phone.waitFor(cond);
    }

    /**
     * Reads the progress view's declared float "progress" field by reflection and truncates it to
     * an int; returns -1 for a missing row.
     */
    private static int bar(View row) {
        if (row == null) return -1;
        try {
            java.lang.reflect.Field f = row.findViewById(R.id.pb_download).getClass().getDeclaredField("progress");
            f.setAccessible(true);
            return (int) f.getFloat(row.findViewById(R.id.pb_download));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The length must be mb × 1048576 rounded, and byte i must equal PortalServer.fileByte(i,
     * id.hashCode()).
     */
    static void assertServed(File file, String id, double mb) throws Exception {
        byte[] got = Files.readAllBytes(file.toPath());
        assertEquals(Math.round(mb * 1048576), got.length);
        for (int i = 0; i < got.length; i++) assertEquals(PortalServer.fileByte(i, id.hashCode()), got[i]);
    }

    /**
     * Consumes the next started activity intent, which must view the APK's path with the
     * package-archive MIME type.
     */
    static void assertInstall(File apk) {
        Intent intent = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk.getPath(), intent.getData().getPath());
    }
}
