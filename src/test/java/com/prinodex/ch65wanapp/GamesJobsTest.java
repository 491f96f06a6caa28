/*
 * Walks the app's screens against the local server. Each test launches through LoadActivity into
 * MainActivity, then switches tabs, reads the home lists, pages the mobile and H5 game lists with
 * simulated drags, opens detail and web pages, and claims a voucher. Login comes two ways:
 * credentials stored before start(), after which a test waits for isLogin, or logIn on a login
 * screen a tap has just opened. Cookie checks compare the web view's cookie for the loaded address
 * with the PHPSESSID held in HttpApi's cookie store.
 */
package com.prinodex.ch65wanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.game.activity.GameDetailActivity;
import com.prinodex.ch65wanapp.game.activity.H5GameActivity;
import com.prinodex.ch65wanapp.game.activity.MobileGameActivity;
import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.main.activity.WebActivity;
import com.prinodex.ch65wanapp.main.fragment.FirstRechargeFragment;
import com.prinodex.ch65wanapp.main.fragment.HomeFragment;
import com.prinodex.ch65wanapp.main.fragment.MyFragment;
import com.prinodex.ch65wanapp.main.fragment.PackageFragment;
import com.prinodex.ch65wanapp.my.activity.AccountActivity;
import com.prinodex.ch65wanapp.my.activity.GameDownloadActivity;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.msebera.android.httpclient.cookie.Cookie;

/** Tabs and exit, home page, mobile and H5 games, game detail, web page. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {

    /**
     * Each tabs row holds a tab's container, icon and label ids and the drawable its icon shows
     * when selected. After a click, only that tab may show that drawable and the cyan text, and
     * only the fragment of the matching class may be visible. Four fragments at the end means
     * revisited tabs reuse theirs. The first back press only warns. The second finishes and logs
     * out, emptying the cookie store while the saved username stays.
     */
    @Test
    public void tabsSwitchKeepFragmentsAndTwoBacksEndTheSession() {
        SharedPreferencesUtils.getInstance().setUsername("player02");
        SharedPreferencesUtils.getInstance().setPassword("654321");
        MainActivity main = start();
        assertTrue(Phone.waitFor(() -> CHAppContext.getAppContext().isLogin));
        int[][] tabs = {{R.id.ll_package, R.id.iv_package, R.id.tv_package, R.drawable.ic_package2},
                {R.id.ll_first_recharge, R.id.iv_first_recharge, R.id.tv_first_recharge, R.drawable.ic_charge2},
                {R.id.ll_my, R.id.iv_my, R.id.tv_my, R.drawable.ic_my2},
                {R.id.ll_home, R.id.iv_home, R.id.tv_home, R.drawable.ic_home2}};
        Class<?>[] shown = {PackageFragment.class, FirstRechargeFragment.class, MyFragment.class, HomeFragment.class};
        int cyan = main.getResources().getColor(R.color.cyan);
        for (int t = 0; t < tabs.length; t++) {
            main.findViewById(tabs[t][0]).performClick();
            Phone.idle(50);
            for (int[] other : tabs) {
                boolean on = other == tabs[t];
                View tab = main.findViewById(other[0]);
                // getCreatedFromResId gives the resource the drawable was built from, so an
                // unselected tab still showing its selected icon fails here.
                assertEquals(on, shadowOf(((ImageView) tab.findViewById(other[1])).getDrawable()).getCreatedFromResId() == other[3]);
                assertEquals(on, ((TextView) tab.findViewById(other[2])).getCurrentTextColor() == cyan);
            }
            List<Fragment> all = main.getFragmentManager().getFragments();
            for (Fragment f : all) {
                assertTrue(f.isAdded());
                assertEquals(shown[t].isInstance(f), !f.isHidden());
            }
        }
        assertEquals(4, main.getFragmentManager().getFragments().size());

        main.onBackPressed();
        assertEquals("再按一次退出该应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(CHAppContext.getAppContext().isLogin);
        assertTrue(HttpApi.getCookieStore().getCookies().isEmpty());
        assertEquals("player02", SharedPreferencesUtils.getInstance().getUsername());
    }

    /**
     * In the recommend grid only position 3 is an H5 game, with the red "[H5]" tag and the
     * red-rimmed button; positions 0-2 use cyan. The banner opens WebActivity with title and url
     * extras, and the four entries open their screens in order. The invitation entry only toasts
     * and starts nothing.
     */
    @Test
    public void homePageShowsTheStandInsGamesAndOpensItsScreens() {
        MainActivity main = start();
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView hot = home.findViewById(R.id.rv_ranking);
        RecyclerView grid = home.findViewById(R.id.rv_recommend);
        assertTrue(Phone.waitFor(() -> hot.getChildCount() > 0 && grid.getChildCount() > 0));
        assertEquals(6, hot.getChildCount());
        // Hot row texts in view order are name, type, size, blurb and button; the H5 row at 1 has
        // no size.
        assertEquals(Arrays.asList("仙侠奇缘", "角色扮演", "0.6M", "唯美仙侠世界，御剑飞行自由探索", "下载"), Phone.texts(hot.getChildAt(0)));
        assertEquals(Arrays.asList("仙剑问情H5", "必玩", "即点即玩的仙侠情缘", "开始游戏"), Phone.texts(hot.getChildAt(1)));
        assertEquals(Arrays.asList("三国群英传说", "战争策略", "0.5M"), Phone.texts(hot.getChildAt(3)).subList(0, 3));
        assertEquals(Arrays.asList("三国战纪H5", "网游"), Phone.texts(hot.getChildAt(5)).subList(0, 2));

        assertEquals(4, grid.getChildCount());
        int cyan = main.getResources().getColor(R.color.cyan), red = main.getResources().getColor(R.color.text_red);
        for (int i = 0; i < 4; i++) {
            View row = grid.getChildAt(i);
            boolean h5 = i == 3;
            TextView type = row.findViewById(R.id.tv_type);
            Button button = row.findViewById(R.id.btn_goto);
            assertEquals(h5 ? "[H5]" : "[手游]", type.getText().toString());
            assertEquals(h5 ? red : cyan, type.getCurrentTextColor());
            assertEquals(h5 ? "试玩游戏" : "下载游戏", button.getText().toString());
            assertEquals(h5 ? R.drawable.btn_fillet_ored : R.drawable.btn_fillet_cyan, shadowOf(button.getBackground()).getCreatedFromResId());
        }
        assertEquals("三国战纪H5", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_game_name)).getText().toString());

        ImageView banner = home.findViewById(R.id.iv_ads);
        // The banner counts as loaded once it holds a bitmap 720 pixels wide.
        assertTrue(Phone.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable && banner.getDrawable().getIntrinsicWidth() == 720));
        banner.performClick();
        Intent page = Phone.nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新游《王者战歌》火爆开测", page.getStringExtra("title"));
        assertEquals(Phone.server().baseUrl() + "/news.html", page.getStringExtra("url"));

        int[] entries = {R.id.ll_search, R.id.ll_phone_game, R.id.ll_h5_game, R.id.iv_top_download};
        Class<?>[] screens = {SearchActivity.class, MobileGameActivity.class, H5GameActivity.class, GameDownloadActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            Intent next = Phone.nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        home.findViewById(R.id.ll_search).performClick();
        // The search entry also puts SearchType 1 on its intent.
        assertEquals(1, Phone.nextStarted().getIntExtra("SearchType", 0));
        home.findViewById(R.id.ll_invitation).performClick();
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.nextStarted());
    }

    /**
     * The first page has 10 rows, and load-more appends a page of 2, making 12. Refresh drops back
     * to the first 10, so the next load-more must fetch page 2 again, where row 10 is 象棋大师.
     */
    @Test
    public void mobileGamesPageRefreshAndLoadMore() {
        MainActivity main = start();
        fragment(main, HomeFragment.class).getView().findViewById(R.id.ll_phone_game).performClick();
        MobileGameActivity games = Phone.openNext(MobileGameActivity.class);
        RecyclerView list = games.findViewById(R.id.swipe_target);
        View swipe = games.findViewById(R.id.sll_content);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));
        assertEquals(Arrays.asList("三国群英传说", "0.5M", "经典三国策略，百万玩家同服争霸", "下载"), Phone.texts(list.getChildAt(0)));

        loadMore(swipe);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 12));
        assertEquals("末日生存", Phone.texts(list.getChildAt(11)).get(0));
        refresh(swipe);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));
        assertEquals("三国群英传说", Phone.texts(list.getChildAt(0)).get(0));
        // after a refresh the next page is 2 again
        loadMore(swipe);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 12));
        assertEquals("象棋大师", Phone.texts(list.getChildAt(10)).get(0));
    }

    /**
     * All five H5 rows show their type as the second text and "开始游戏" on the button. A load-more
     * leaves 5 rows after 500 ms. A play tap without a session opens the login screen; after logIn
     * the same tap loads /h5/201.html with the session cookie set for it.
     */
    @Test
    public void h5GamePlayNeedsLoginThenOpensThePageWithTheSessionCookie() {
        MainActivity main = start();
        fragment(main, HomeFragment.class).getView().findViewById(R.id.ll_h5_game).performClick();
        H5GameActivity games = Phone.openNext(H5GameActivity.class);
        RecyclerView list = games.findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 5));
        String[] types = {"网游", "必玩", "休闲", "挑战", "棋牌"};
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], Phone.texts(list.getChildAt(i)).get(1));
            assertEquals("开始游戏", ((Button) list.getChildAt(i).findViewById(R.id.btn_goto)).getText().toString());
        }
        loadMore(games.findViewById(R.id.sll_content));
        Phone.idle(500);
        assertEquals(5, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.btn_goto).performClick();
        logIn("player01", "123456");
        list.getChildAt(0).findViewById(R.id.btn_goto).performClick();
        WebActivity web = Phone.openNext(WebActivity.class);
        assertEquals("三国战纪H5", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertEquals(Phone.server().baseUrl() + "/h5/201.html", url);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("PHPSESSID=" + session()));
    }

    /**
     * The stored credentials log in at start. The My tab's contact entry then loads contact_us.php
     * with the same PHPSESSID, and the back icon finishes the page.
     */
    @Test
    public void webPageFromTheMyTabGoesToTheSetServerWithTheCookie() {
        SharedPreferencesUtils.getInstance().setUsername("player02");
        SharedPreferencesUtils.getInstance().setPassword("654321");
        MainActivity main = start();
        assertTrue(Phone.waitFor(() -> CHAppContext.getAppContext().isLogin));
        main.findViewById(R.id.ll_my).performClick();
        fragment(main, MyFragment.class).getView().findViewById(R.id.ll_contact).performClick();
        WebActivity web = Phone.openNext(WebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertEquals(Phone.server().baseUrl() + "/mtouch/sdk/contact_us.php", url);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("PHPSESSID=" + session()));
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * Row 5 has no packs, so its pack button only toasts. Row 0 fills the detail texts, replaces
     * the default image in the icon and three screenshots, and lists three packs in the window.
     * Its voucher panel needs login before a claim. The claimed code, "SC101" plus eight uppercase
     * letters or digits, shows in a dialog whose copy button puts it on the clipboard.
     */
    @Test
    public void gameDetailShowsTheGameItsPacksAndClaimsItsVoucher() {
        MainActivity main = start();
        fragment(main, HomeFragment.class).getView().findViewById(R.id.ll_phone_game).performClick();
        MobileGameActivity games = Phone.openNext(MobileGameActivity.class);
        RecyclerView list = games.findViewById(R.id.swipe_target);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 10));

        list.getChildAt(5).performClick();
        GameDetailActivity noPacks = Phone.openNext(GameDetailActivity.class);
        // Waiting for the version label means the game's data has loaded before the pack button is
        // pressed.
        assertTrue(Phone.waitFor(() -> text(noPacks, R.id.tv_detail_version).startsWith("版本：")));
        noPacks.findViewById(R.id.btn_package).performClick();
        assertEquals("该游戏暂时没有礼包", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performClick();
        GameDetailActivity detail = Phone.openNext(GameDetailActivity.class);
        assertTrue(Phone.waitFor(() -> text(detail, R.id.tv_detail_version).equals("版本：2.3.1")));
        assertEquals("三国群英传说", text(detail, R.id.tv_name));
        assertEquals("0.5M", text(detail, R.id.tv_size));
        assertEquals("大小：0.5M", text(detail, R.id.tv_detail_size));
        assertEquals("系统：Android 4.0及以上", text(detail, R.id.tv_detail_system));
        assertEquals("类型：战争策略", text(detail, R.id.tv_detail_type));
        assertTrue(text(detail, R.id.tv_instrut_detail).startsWith("《三国群英传说》"));
        assertEquals("立即下载", text(detail, R.id.btn_goto));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_image).getVisibility());
        for (int id : new int[] {R.id.iv_game, R.id.iv_img1, R.id.iv_img2, R.id.iv_img3}) {
            ImageView image = detail.findViewById(id);
            // An image counts as loaded only when it is a bitmap not built from ic_default.
            assertTrue(Phone.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                    && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_default));
        }

        detail.findViewById(R.id.btn_package).performClick();
        assertTrue(Phone.waitFor(() -> Phone.texts(detail.getWindow().getDecorView()).contains("三国群英传说开服礼包")));
        List<String> texts = Phone.texts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("三国群英传说新手礼包") && texts.contains("三国群英传说VIP礼包"));

        detail.findViewById(R.id.btn_first_recharge).performClick();
        Phone.idle(100);
        View voucher = detail.findViewById(R.id.fl_content);
        assertEquals("三国群英传说  10元礼品券", ((TextView) voucher.findViewById(R.id.tv_name)).getText().toString());
        voucher.findViewById(R.id.btn_goto).performClick();
        logIn("player01", "123456");
        voucher.findViewById(R.id.btn_goto).performClick();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(R.id.tv_data)).getText().toString();
        assertTrue(code, code.matches("SC101[A-Z0-9]{8}"));
        dialog.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls Phone.server() before launching through LoadActivity, then gives MainActivity 100 ms
     * before use.
     */
    private static MainActivity start() {
        Phone.server();
        Robolectric.buildActivity(LoadActivity.class).setup();
        MainActivity main = Phone.openNext(MainActivity.class);
        Phone.idle(100);
        return main;
    }

    /**
     * Returns the first fragment of the given class in main's fragment manager, or null.
     */
    private static Fragment fragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the PHPSESSID value from HttpApi's store, or null when there is none.
     */
    private static String session() {
        for (Cookie c : HttpApi.getCookieStore().getCookies()) {
            if (c.getName().equals("PHPSESSID")) {
                return c.getValue();
            }
        }
        return null;
    }

    // The app has just sent the user to the login screen: log in there.
    private static void logIn(String name, String password) {
        // AccountActivity must be the next started activity; success means it finishes and a
        // session cookie exists.
        AccountActivity account = Phone.openNext(AccountActivity.class);
        Phone.idle(50);
        ((EditText) account.findViewById(R.id.et_account)).setText(name);
        ((EditText) account.findViewById(R.id.et_password)).setText(password);
        account.findViewById(R.id.btn_login).performClick();
        assertTrue(Phone.waitFor(account::isFinishing));
        assertNotNull(session());
    }

    private static void refresh(View swipe) {
        // A long downward drag, then a short one; positive dy pulls down.
        drag(swipe, 3000);
        drag(swipe, 400);
    }

    private static void loadMore(View swipe) {
        // The same pair of drags upward, which the list answers by loading the next page.
        drag(swipe, -3000);
        drag(swipe, -400);
    }

    // A finger drag over the view by dy pixels, then released.
    private static void drag(View view, float dy) {
        // Touches down at the view's centre, makes ten moves 10 ms apart each adding dy / 10, and
        // lifts at 120 ms at y + dy. For dy = 400 the moves go to y + 40, y + 80 and on up to y +
        // 400.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
