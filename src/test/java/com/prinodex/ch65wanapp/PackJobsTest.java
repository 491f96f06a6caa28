/*
 * Robolectric tests cover the packs tab, the PackageActivity pages it opens, pack detail, one
 * game's packs, the first-charge tab and the countdown text of MyPackageListAdapter. Most tests
 * begin with main(), which starts the portal server, sets up LoadActivity and takes the
 * MainActivity it opens. A claim made while logged out leads to AccountActivity; login() completes
 * that login, and the claim is tapped again. Some tests prepare server state over plain HTTP with
 * register and get, which read the static server field, so those tests assign Phone.server() to it
 * first. Dialogs, toasts and the clipboard are read through shadows right after the tap that
 * produces them.
 */
package com.prinodex.ch65wanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.firstrecharge.activity.FirstRechargeDetailActivity;
import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.my.activity.AccountActivity;
import com.prinodex.ch65wanapp.packages.activity.PackageActivity;
import com.prinodex.ch65wanapp.packages.activity.PackageInfoActivity;
import com.prinodex.ch65wanapp.packages.activity.SingeGamePackagelActivity;
import com.prinodex.ch65wanapp.packages.adapter.MyPackageListAdapter;
import com.prinodex.ch65wanapp.packages.entity.MyPackageListEntity;
import com.prinodex.ch65wanapp.packages.fragment.MyPackListFragment;
import com.prinodex.ch65wanapp.packages.fragment.PackageAllFragment;
import com.prinodex.ch65wanapp.packages.fragment.PackageClassifyFragment;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The packs tab, all packs, packs by game, my packs, pack detail, first-charge vouchers. */
@RunWith(RobolectricTestRunner.class)
public class PackJobsTest {

    /**
     * The two grids on the packs tab fill, each entry opens PackageActivity with the expected
     * fragment, search opens with its type, and a grid item opens pack detail.
     */
    @Test
    public void packsTabShowsGridsAndOpensEachTab() {
        View tab = tab(main(), R.id.ll_package);
        RecyclerView like = tab.findViewById(R.id.rv_like), hot = tab.findViewById(R.id.rv_hot);
        // The like grid shows eight items and the hot grid four.
        assertTrue(Phone.waitFor(() -> like.getChildCount() == 8 && hot.getChildCount() == 4));
        // Parallel arrays: tap i must show shown[i] in fl_content, and tv_more leads to the same
        // all-packs fragment as fl_all.
        int[] taps = {R.id.fl_all, R.id.fl_classify, R.id.fl_my, R.id.tv_more};
        Class<?>[] shown = {PackageAllFragment.class, PackageClassifyFragment.class, MyPackListFragment.class, PackageAllFragment.class};
        for (int i = 0; i < taps.length; i++) {
            tab.findViewById(taps[i]).performClick();
            PackageActivity packs = Phone.openNext(PackageActivity.class);
            assertEquals(shown[i], packs.getFragmentManager().findFragmentById(R.id.fl_content).getClass());
        }
        tab.findViewById(R.id.iv_search).performClick();
        // The search screen gets SearchType 2; getIntExtra returns 0 if the extra is missing,
        // which would fail the assertion.
        assertEquals(2, Phone.openNext(SearchActivity.class).getIntent().getIntExtra("SearchType", 0));
        like.getChildAt(0).performClick();
        PackageInfoActivity info = Phone.openNext(PackageInfoActivity.class);
        assertTrue(Phone.waitFor(() -> text(info, R.id.tv_package_content).length() > 0));
    }

    @Test
    public void allPacksPageClaimAndEnded() {
        PackageActivity packs = packs(R.id.fl_all);
        RecyclerView list = packs.findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));
        // An offline load-more leaves the ten rows; online, the next page brings the total to
        // sixteen.
        Phone.loadMoreOffline(swipe(packs));
        assertEquals(10, list.getChildCount());
        swipe(packs).setLoadingMore(true);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 16));
        swipe(packs).setRefreshing(true);
        // A refresh drops back to the first page of ten.
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));
        View live = row(list, "新手礼包"), ended = row(list, "开服礼包");
        // The ended pack's claim icon is created from ic_package_end.
        assertEquals(R.drawable.ic_package_end, shadowOf(((ImageView) ended.findViewById(R.id.iv_get)).getDrawable()).getCreatedFromResId());
        ended.findViewById(R.id.iv_get).performClick();
        assertEquals("已结束，无法领取", ShadowToast.getTextOfLatestToast());
        // The first claim while logged out leads to login; after login, the same tap claims the
        // pack.
        live.findViewById(R.id.iv_get).performClick();
        login("player01", "123456");
        live.findViewById(R.id.iv_get).performClick();
        String code = copyFromDialog();
        assertTrue(code.startsWith("101-"));
        live.performClick();
        // Tapping the row itself starts detail with the pack's id.
        assertEquals("1001", Phone.nextStarted().getStringExtra("package_id"));
    }

    @Test
    public void packsByGameWithOfferAndEmptyNotice() {
        PackageActivity packs = packs(R.id.fl_classify);
        RecyclerView grid = packs.findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> grid.getChildCount() == 10));
        Phone.loadMoreOffline(swipe(packs));
        // The second page of the game grid adds one tile, for eleven in all.
        swipe(packs).setLoadingMore(true);
        assertTrue(Phone.waitFor(() -> grid.getChildCount() == 11));
        row(grid, "三国群英传说").performClick();
        SingeGamePackagelActivity game = Phone.openNext(SingeGamePackagelActivity.class);
        RecyclerView list = game.findViewById(R.id.rv_content);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 3));
        assertEquals("三国群英传说", text(game, R.id.tv_package_name));
        // From a pack search the game's first-charge offer comes last; a game with none shows the notice.
        SingeGamePackagelActivity searched = searchedGame("101");
        RecyclerView all = searched.findViewById(R.id.rv_content);
        assertTrue(Phone.waitFor(() -> all.getChildCount() == 4));
        assertTrue(Phone.texts(all.getChildAt(3)).contains("10元首充礼品券"));
        SingeGamePackagelActivity none = searchedGame("106");
        // Game 106 has neither packs nor an offer, so the empty notice becomes visible.
        assertTrue(Phone.waitFor(() -> none.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE));
    }

    @Test
    public void myPacksShowCodeTimeLeftAndDetail() throws Exception {
        // register and get need the server field set before their first call.
        server = Phone.server();
        // Ten codes claimed earlier and the VIP one below fill one page and one row of the next.
        String me = "mp" + System.nanoTime(), cookie = register(me);
        for (String id : "1001 1004 1006 1008 1009 1010 1011 2001 2002 2004".split(" ")) {
            get("card_functions.php?cardproperty=" + id, cookie);
        }
        PackageActivity packs = packs(R.id.fl_all);
        RecyclerView list = packs.findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));
        row(list, "VIP礼包").findViewById(R.id.iv_get).performClick();
        // "pw" is the password that register() always uses.
        login(me, "pw");
        row(list, "VIP礼包").findViewById(R.id.iv_get).performClick();
        String code = copyFromDialog();
        packs.findViewById(R.id.fl_my).performClick();
        RecyclerView mine = packs.findViewById(R.id.swipe_target);
        // Eleven claimed packs fill one page of ten and add one row on the next.
        assertTrue(Phone.waitFor(() -> mine.getChildCount() == 10));
        Phone.loadMoreOffline(swipe(packs));
        swipe(packs).setLoadingMore(true);
        assertTrue(Phone.waitFor(() -> mine.getChildCount() == 11));
        View first = mine.getChildAt(0);
        assertEquals("兑换码:" + code, text(first, R.id.tv_redeem_code));
        // The newest claim comes first; its time left must read 14 or 15 days plus hours, minutes
        // and seconds.
        assertTrue(text(first, R.id.tv_time).matches("距离活动结束仅剩:1[45]天\\d+时\\d+分\\d+秒"));
        first.findViewById(R.id.iv_copy).performClick();
        assertEquals(code, clip());
        first.performClick();
        PackageInfoActivity info = Phone.openNext(PackageInfoActivity.class);
        assertEquals("查看", text(info, R.id.tv_get));
        assertTrue(Phone.waitFor(() -> text(info, R.id.tv_package_content).equals("元宝x500，高级招募令x5")));
        // For an already-claimed pack, detail shows the same code again instead of claiming a new
        // one.
        info.findViewById(R.id.ll_goto).performClick();
        assertEquals(code, copyFromDialog());
    }

    @Test
    public void packDetailClaimEndedAndMore() {
        PackageInfoActivity info = detail(R.id.fl_all, "欢乐豆礼包");
        // The validity text is two dates, each a four-digit year with two-digit month and day,
        // joined by a hyphen.
        assertTrue(Phone.waitFor(() -> text(info, R.id.tv_time).matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d")));
        assertEquals("立即领取", text(info, R.id.tv_get));
        assertTrue(text(info, R.id.tv_package_use_method).length() > 0);
        info.findViewById(R.id.ll_goto).performClick();
        login("player01", "123456");
        info.findViewById(R.id.ll_goto).performClick();
        assertTrue(copyFromDialog().startsWith("107-"));
        info.findViewById(R.id.tv_more).performClick();
        // The more link opens the pack's game, 107, matching the "107-" code prefix.
        assertEquals("107", Phone.openNext(SingeGamePackagelActivity.class).getIntent().getStringExtra("gameid"));
        PackageInfoActivity ended = detail(R.id.fl_all, "丰收礼包");
        ended.findViewById(R.id.ll_goto).performClick();
        // An expired pack refuses a claim from detail with a toast.
        assertEquals("此礼包已过期", ShadowToast.getTextOfLatestToast());
        // The game's other packs show below and open their own detail.
        PackageInfoActivity other = detail(R.id.fl_all, "新手礼包");
        RecyclerView more = other.findViewById(R.id.rv_content);
        // This pack's detail lists the game's two other packs.
        assertTrue(Phone.waitFor(() -> more.getChildCount() == 2));
    }

    @Test
    public void firstChargeTabClaimAndDetail() {
        // The first-charge tab lists five offers; one is claimed after login, and its detail shows
        // the same code again.
        View tab = tab(main(), R.id.ll_first_recharge);
        RecyclerView list = tab.findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 5));
        View row = row(list, "仙侠奇缘");
        assertTrue(Phone.texts(row).contains("20元礼品券"));
        row.findViewById(R.id.iv_get).performClick();
        login("player01", "123456");
        row.findViewById(R.id.iv_get).performClick();
        String code = copyFromDialog();
        assertTrue(code.startsWith("SC102"));
        row.performClick();
        FirstRechargeDetailActivity detail = Phone.openNext(FirstRechargeDetailActivity.class);
        assertEquals("仙侠奇缘20元礼品券", text(detail, R.id.tv_name));
        detail.findViewById(R.id.btn_goto).performClick();
        assertEquals(code, copyFromDialog());
    }

    @Test
    public void countdownTextByEtime() {
        // A bare RecyclerView with the adapter, without any activity, is enough to render the
        // countdown rows.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        MyPackageListAdapter adapter = new MyPackageListAdapter();
        list.setAdapter(adapter);
        // now is in seconds, and each Etime is now plus an offset, written as a decimal string.
        long now = System.currentTimeMillis() / 1000;
        // Worked offsets: 2·86400+3·3600+590 is 2 days 3 h 9 min 50 s; 7490 is 2 h 4 min 50 s; 290
        // is 4 min 50 s; 30 is seconds only; zero or negative is expired. Leading zero units are
        // left out, and seconds are matched loosely because time passes before rendering.
        long[] left = {2 * 86400 + 3 * 3600 + 590, 2 * 3600 + 290, 290, 30, -60, -3 * 86400};
        String[] shown = {"2天3时9分\\d+秒", "2时4分\\d+秒", "4分\\d+秒", "\\d+秒", "已过期", "已过期"};
        List<MyPackageListEntity> mine = new ArrayList<>();
        for (long l : left) {
            MyPackageListEntity e = new MyPackageListEntity();
            e.Etime = "" + (now + l);
            mine.add(e);
        }
        adapter.setData(mine);
        for (int i = 0; i < left.length; i++) {
            String t = text(list.getChildAt(i), R.id.tv_time);
            // The failure message is the actual text, so a mismatch shows what was rendered.
            assertTrue(t, t.matches("距离活动结束仅剩:" + shown[i]));
        }
    }

    @Test
    public void refusedClaimsShowTheServersText() throws Exception {
        server = Phone.server();
        // Pack 1005 has five codes: other players take them all.
        String answer = "";
        // Up to six fresh players claim pack 1005; with five codes, the loop stops once an answer
        // holds the sold-out text.
        for (int i = 0; i < 6 && !answer.contains("礼包已领完"); i++) {
            answer = get("card_functions.php?cardproperty=1005", register("pk" + System.nanoTime()));
        }
        String me = "pk" + System.nanoTime();
        register(me);
        PackageActivity packs = packs(R.id.fl_all);
        RecyclerView list = packs.findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));
        row(list, "周末礼包").findViewById(R.id.iv_get).performClick();
        login(me, "pw");
        row(list, "周末礼包").findViewById(R.id.iv_get).performClick();
        // The list's claim button shows the server's sold-out text.
        assertTrue(Phone.waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast())));
        row(list, "周末礼包").performClick();
        PackageInfoActivity info = Phone.openNext(PackageInfoActivity.class);
        // Toasts are cleared so the wait can only pass on a new toast from detail.
        ShadowToast.reset();
        info.findViewById(R.id.ll_goto).performClick();
        assertTrue(Phone.waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast())));
        // The session is gone while the app still thinks it is logged in.
        HttpApi.getCookieStore().clear();
        row(list, "新手礼包").findViewById(R.id.iv_get).performClick();
        // The server's not-logged-in answer surfaces as a toast, not as a claimed code.
        assertTrue(Phone.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Shared by register and get, and assigned only by the tests that call them.
     */
    private static PortalServer server;

    private static String register(String name) throws Exception {
        // Registers the name with password "pw" and, because get prefers Set-Cookie, returns the
        // session cookie.
        return get("reg.php?act=do_reg&password=pw&username=" + name, null);
    }

    // The session cookie of a new login, else the answer's body.
    private static String get(String query, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + query).openConnection();
        // The Cookie header is sent only when a cookie was given.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String set = c.getHeaderField("Set-Cookie");
        // Keeps only the part before the first ';', so "sid=abc; path=/" gives "sid=abc".
        return set != null ? set.split(";")[0] : body;
    }

    private static MainActivity main() {
        // Starts the server, then takes the MainActivity that LoadActivity starts after setup.
        Phone.server();
        Robolectric.buildActivity(LoadActivity.class).setup();
        return Phone.openNext(MainActivity.class);
    }

    private static View tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // After the idle, returns the view of the first added fragment that is not hidden; if none
        // is found, the test fails.
        Phone.idle(100);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static PackageActivity packs(int id) {
        // Opens a new MainActivity, goes to its packs tab, and taps the given entry.
        tab(main(), R.id.ll_package).findViewById(id).performClick();
        return Phone.openNext(PackageActivity.class);
    }

    private static PackageInfoActivity detail(int id, String name) {
        PackageActivity packs = packs(id);
        RecyclerView list = packs.findViewById(R.id.swipe_target);
        // row() only searches rows already laid out, so the first page of ten must be in place
        // before the pack is looked up by name.
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));
        row(list, name).performClick();
        return Phone.openNext(PackageInfoActivity.class);
    }

    private static SingeGamePackagelActivity searchedGame(String gameid) {
        // The extras match a search entry: show_recharge is set, and the game name is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingeGamePackagelActivity.class)
                .putExtra("gameid", gameid).putExtra("show_recharge", true).putExtra("gamename", "");
        return Robolectric.buildActivity(SingeGamePackagelActivity.class, intent).setup().get();
    }

    private static SwipeToLoadLayout swipe(Activity a) {
        return a.findViewById(R.id.sll_content);
    }

    private static View row(RecyclerView list, String part) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row where any text from Phone.texts contains part.
            for (String t : Phone.texts(list.getChildAt(i))) {
                if (t.contains(part)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + part);
    }

    private static void login(String user, String password) {
        AccountActivity account = Phone.openNext(AccountActivity.class);
        ((EditText) account.findViewById(R.id.et_account)).setText(user);
        ((EditText) account.findViewById(R.id.et_password)).setText(password);
        // The idle before tapping login lets the typed text settle; the wait passes once the
        // account screen finishes.
        Phone.idle(500);
        account.findViewById(R.id.btn_login).performClick();
        assertTrue(Phone.waitFor(() -> account.isFinishing()));
    }

    private static String copyFromDialog() {
        // Waits for a showing dialog, copies its code, checks the toast and clipboard, then
        // cancels the dialog so a later check cannot find it still showing.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(R.id.tv_data)).getText().toString();
        dialog.findViewById(R.id.btn_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(code, clip());
        dialog.findViewById(R.id.btn_cancel).performClick();
        return code;
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Fails here if nothing was copied, before reading the first clip item.
        assertNotNull(cm.getPrimaryClip());
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
