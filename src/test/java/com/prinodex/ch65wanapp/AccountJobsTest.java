/*
 * Robolectric tests that drive the account screens the way a user would, with a PortalServer from
 * Phone.server(), and judge each step by its toast, view texts, CHAppContext fields, the HttpApi
 * cookie store and the stored preferences. Every test first calls Phone.server() and then start(),
 * which goes from LoadActivity to MainActivity's my tab. The static helpers chain: openAccount or
 * switchAccount yield an AccountActivity, show taps through to sub-screens, and type, tap and
 * click fill fields and wait for the expected toast, with login and register built from them.
 */
package com.prinodex.ch65wanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.my.activity.AccountActivity;
import com.prinodex.ch65wanapp.my.activity.MessageActivity;
import com.prinodex.ch65wanapp.my.activity.MyInfoActivity;
import com.prinodex.ch65wanapp.my.entity.AccountEntity;
import com.prinodex.ch65wanapp.my.entity.OtherLogin;
import com.prinodex.ch65wanapp.my.fragment.PhoneRegisterFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Log in, register, third-party sign-in, and the stored account at the next start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void loginFillsMyTabAndStoredAccountLogsInAgainAfterRestart() {
        Phone.server();
        MainActivity main = start();
        login(openAccount(main), "player01", "123456");
        assertEquals("小明", text(main, R.id.tv_nickname));

        // Two backs end the session: the stand-in then refuses what needs a login.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // An empty HttpApi cookie store shows the session is over, the same state
        // CookieUtils.clearSession leaves.
        assertTrue(HttpApi.getCookieStore().getCookies().isEmpty());
        Robolectric.buildActivity(MessageActivity.class).setup();
        assertTrue(Phone.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));

        // Nothing is typed after this start, so the nickname and isLogin can only come back from
        // the account stored at the first login.
        MainActivity again = start();
        assertTrue(Phone.waitFor(() -> "小明".equals(text(again, R.id.tv_nickname))));
        assertTrue(CHAppContext.getAppContext().isLogin);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // rows counts the child views of swipe_target, so this waits for ten laid-out message
        // rows.
        assertTrue(Phone.waitFor(() -> rows(messages) == 10));
    }

    @Test
    public void loginChecksFieldsAndKeepsEachAccountOnceInTheSavedList() {
        Phone.server();
        MainActivity main = start();
        AccountActivity account = openAccount(main);
        // The assertion relies on the saved-login list being empty at the start of the test.
        account.findViewById(R.id.iv_more).performClick();
        assertEquals("没有登录记录", ShadowToast.getTextOfLatestToast());
        // The field checks run in this order: empty name, empty password, then the server's answer
        // to a wrong password, which leaves the screen open.
        tap(account, R.id.btn_login, "用户名不能为空");
        type(account, R.id.et_account, "player02");
        tap(account, R.id.btn_login, "密码不能为空");
        type(account, R.id.et_password, "wrong1");
        tap(account, R.id.btn_login, "用户名或密码错误");
        assertFalse(account.isFinishing());
        login(account, "player02", "654321");
        account = switchAccount(main);
        String name = register(show(account, R.id.btn_register), "pa");
        // player02 logs in a second time, yet the saved list still holds two entries with player02
        // first: each account is stored once.
        login(switchAccount(main), "player02", "654321");
        List<AccountEntity> saved = GsonUtil.getList(SharedPreferencesUtils.getInstance().getOldUser(), AccountEntity.class);
        assertEquals(2, saved.size());
        assertEquals("player02", saved.get(0).username);
        assertEquals(name, saved.get(1).username);

        account = switchAccount(main);
        account.findViewById(R.id.iv_more).performClick();
        ListView list = savedList();
        assertEquals("player02", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Choosing the second row fills both fields with the registered name and abc123, the
        // password register uses; the single assert compares them joined.
        list.performItemClick(null, 1, 1);
        assertEquals(name + "abc123", text(account, R.id.et_account) + text(account, R.id.et_password));
        account.findViewById(R.id.iv_more).performClick();
        // Position 2 lies past both accounts; the toast after the next iv_more tap shows that this
        // tap emptied the saved list.
        savedList().performItemClick(null, 2, 2);
        account.findViewById(R.id.iv_more).performClick();
        assertEquals("没有登录记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerByNameChecksFieldsThenLogsIn() {
        Phone.server();
        MainActivity main = start();
        // The name-register form checks, in order: empty name, empty password, name length 3 to 20
        // ("ab" has 2 letters, the a-to-u string 21), password length 6 to 20 ("abc12" has 5), a
        // mismatched repeat, and finally a name that already exists.
        AccountActivity account = show(openAccount(main), R.id.btn_register);
        tap(account, R.id.btn_confirm, "用户名不能为空");
        type(account, R.id.et_account, "ab");
        tap(account, R.id.btn_confirm, "密码不能为空");
        type(account, R.id.et_password, "abc123");
        tap(account, R.id.btn_confirm, "用户名长度为3~20");
        type(account, R.id.et_account, "abcdefghijklmnopqrstu");
        tap(account, R.id.btn_confirm, "用户名长度为3~20");
        type(account, R.id.et_account, "player01");
        type(account, R.id.et_password, "abc12");
        tap(account, R.id.btn_confirm, "密码长度为6~20");
        type(account, R.id.et_password, "abc123");
        type(account, R.id.et_password_again, "abc124");
        tap(account, R.id.btn_confirm, "两次输入密码不一致");
        type(account, R.id.et_password_again, "abc123");
        tap(account, R.id.btn_confirm, "用户名已存在");
        assertFalse(account.isFinishing());
        String name = register(account, "rn");
        // Registering also logs in: the my tab shows the new name and it becomes the stored
        // username.
        assertTrue(Phone.waitFor(() -> name.equals(text(main, R.id.tv_nickname))));
        assertEquals(name, SharedPreferencesUtils.getInstance().getUsername());
    }

    @Test
    public void registerByPhoneCountsDownChecksFieldsThenLogsIn() throws Exception {
        PortalServer server = Phone.server();
        MainActivity main = start();
        AccountActivity account = show(show(openAccount(main), R.id.btn_register), R.id.btn_phone_register);
        // "137" plus eight zero-padded digits gives an 11-digit number; dropping its first digit
        // leaves 10, which fails the format check below.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        tap(account, R.id.btn_get_code, "手机号不能为空");
        type(account, R.id.et_account, phone.substring(1));
        tap(account, R.id.btn_get_code, "请输入正确的手机号码");
        type(account, R.id.et_account, phone);
        tap(account, R.id.btn_get_code, "获取验证码成功");
        View button = account.findViewById(R.id.btn_get_code);
        // From "60s" the button stays disabled until the text turns to "重新获取".
        assertTrue(Phone.waitFor(() -> "60s".equals(text(account, R.id.btn_get_code))));
        assertFalse(button.isEnabled());
        // The countdown thread sleeps a second per step; waking it early plays the clock forward.
        Thread countdown = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Any thread whose class is nested in PhoneRegisterFragment is taken as the countdown;
            // the last such thread found wins.
            if (t.getClass().getName().startsWith(PhoneRegisterFragment.class.getName() + "$")) {
                countdown = t;
            }
        }
        while (countdown.isAlive()) {
            // Interrupted every 2 ms until the thread ends, so a countdown that survives one
            // interrupt is woken again.
            countdown.interrupt();
            Thread.sleep(2);
        }
        assertTrue(Phone.waitFor(() -> "重新获取".equals(text(account, R.id.btn_get_code))));
        assertTrue(button.isEnabled());

        tap(account, R.id.btn_confirm, "验证码不能为空");
        // Picks whichever of 000000 and 111111 differs from the server's code, so the later
        // "验证码错误" check cannot hit the real code by chance.
        type(account, R.id.et_code, "000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        tap(account, R.id.btn_confirm, "密码不能为空");
        type(account, R.id.et_password, "12345");
        tap(account, R.id.btn_confirm, "密码长度为6~20");
        type(account, R.id.et_password, "123456");
        tap(account, R.id.btn_confirm, "两次输入密码不一致");
        type(account, R.id.et_password_again, "123456");
        tap(account, R.id.btn_confirm, "验证码错误");
        type(account, R.id.et_code, server.smsCode(phone));
        tap(account, R.id.btn_confirm, "注册成功");
        assertTrue(account.isFinishing());
        // Masks digits four to seven: 13712345678 becomes 137****5678.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        assertTrue(Phone.waitFor(() -> masked.equals(text(main, R.id.tv_phone))));
        assertEquals(phone, text(main, R.id.tv_nickname));
        // The phone number serves as both the nickname and the saved account name.
        assertTrue(SharedPreferencesUtils.getInstance().getOldUser().contains(phone));
    }

    @Test
    public void weixinAndWeiboLoginSayTheClientIsNotInstalled() {
        Phone.server();
        MainActivity main = start();
        AccountActivity account = openAccount(main);
        // Nothing in the test installs either client, so each tap ends in its not-installed toast.
        tap(account, R.id.iv_weixin, "您未安装微信客户端");
        tap(account, R.id.iv_weibo, "您未安装微博客户端");
    }

    @Test
    public void weiboAccountShowsItsNameAndLogsInAgainAfterRestart() {
        Phone.server();
        MainActivity main = start();
        // What LoginFragment sends once the Weibo sign-in answers (the plain stand-in never does).
        OtherLogin weibo = new OtherLogin();
        // A fresh uid each run makes this a new Weibo account.
        weibo.uid = "wb" + System.nanoTime();
        weibo.nickname = "微博玩家";
        HttpApi.LoginByWeibo(main, weibo, false);
        assertTrue(Phone.waitFor(() -> "微博玩家".equals(text(main, R.id.tv_nickname))));
        // Logged in, fl_info opens MyInfoActivity; logged out, as openAccount relies on, it opens
        // AccountActivity.
        main.findViewById(R.id.fl_info).performClick();
        MyInfoActivity info = Phone.openNext(MyInfoActivity.class);
        assertEquals("微博玩家", text(info, R.id.tv_weibo_account));
        assertEquals("已绑定", text(info, R.id.tv_weibo_status));
        assertEquals("未绑定", text(info, R.id.tv_weixin_status));

        main.onBackPressed();
        main.onBackPressed();
        assertFalse(CHAppContext.getAppContext().isLogin);
        MainActivity again = start();
        // No name or password was typed here, so this second start logs in from what the Weibo
        // login stored.
        assertTrue(Phone.waitFor(() -> "微博玩家".equals(text(again, R.id.tv_nickname))));
    }

    /** Starts the app from the launcher screen and opens the my tab. */
    static MainActivity start() {
        Robolectric.buildActivity(LoadActivity.class).setup();
        MainActivity main = Phone.openNext(MainActivity.class);
        main.findViewById(R.id.ll_my).performClick();
        Phone.idle(100);
        return main;
    }

    static AccountActivity openAccount(MainActivity main) {
        main.findViewById(R.id.fl_info).performClick();
        return show(Phone.openNext(AccountActivity.class), 0);
    }

    /** Taps the view (0: none) and lets the screen settle. */
    static <T extends Activity> T show(T screen, int id) {
        if (id != 0) {
            // Returning the same screen lets calls nest, as in show(show(openAccount(main),
            // R.id.btn_register), R.id.btn_phone_register).
            screen.findViewById(id).performClick();
        }
        Phone.idle(50);
        return screen;
    }

    static void login(AccountActivity account, String name, String password) {
        type(account, R.id.et_account, name);
        type(account, R.id.et_password, password);
        tap(account, R.id.btn_login, "登录成功");
        assertTrue(account.isFinishing());
        // clearSession sets ucuid to null, so a non-null value marks that a login has filled
        // CHAppContext again.
        assertTrue(Phone.waitFor(() -> CHAppContext.getAppContext().ucuid != null));
    }

    /** Account management's "switch account": logged out, on the login screen. */
    static AccountActivity switchAccount(MainActivity main) {
        main.findViewById(R.id.fl_info).performClick();
        MyInfoActivity info = Phone.openNext(MyInfoActivity.class);
        info.findViewById(R.id.tab_change_account).performClick();
        // The tap closes the info screen; the next started activity is then the login screen.
        assertTrue(info.isFinishing());
        return show(Phone.openNext(AccountActivity.class), 0);
    }

    /** On the register screen: registers a new name with password abc123; returns the name. */
    static String register(AccountActivity account, String prefix) {
        // nanoTime modulo 10^8 keeps at most eight digits, so "rn" gives a name such as
        // rn12345678, inside the 3 to 20 limit and new each run so "用户名已存在" does not fire.
        String name = prefix + System.nanoTime() % 100000000L;
        type(account, R.id.et_account, name);
        type(account, R.id.et_password, "abc123");
        type(account, R.id.et_password_again, "abc123");
        tap(account, R.id.btn_confirm, "注册成功");
        assertTrue(account.isFinishing());
        return name;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Dialog overloads of type, text and tap; tap on a Dialog skips the btn_login wait.
     */
    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void tap(Dialog dialog, int id, String toast) {
        click(dialog.findViewById(id), toast);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view and waits for the toast; the login button ignores taps within 500 ms of the last. */
    static void tap(Activity screen, int id, String toast) {
        if (id == R.id.btn_login) {
            // 520 ms sits just above the 500 ms window, so repeated login taps within one test,
            // such as the three field checks, are each taken.
            Phone.idle(520);
        }
        click(screen.findViewById(id), toast);
    }

    static void click(View view, String toast) {
        // Clearing earlier toasts first means only a toast from this click can satisfy the wait;
        // the failure message shows the expected and the last seen text.
        ShadowToast.reset();
        view.performClick();
        assertTrue(toast + " / " + ShadowToast.getTextOfLatestToast(),
                Phone.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    static int rows(Activity screen) {
        return ((android.view.ViewGroup) screen.findViewById(R.id.swipe_target)).getChildCount();
    }

    private static ListView savedList() {
        // The saved-account list opened by iv_more is the most recent PopupWindow; it must be
        // showing before its lv_more list is used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.lv_more);
    }
}
