/*
 * Robolectric tests drive the my tab of MainActivity and the screens it opens, each test first
 * calling Phone.server() and start() and, where a signed-in user is needed, registering a fresh
 * account with the helpers imported from AccountJobsTest. A tap is checked by the Intent that
 * Phone.nextStarted() hands back, by a toast through the shared tap helper, or by a dialog found
 * with the local dialog helper. Robolectric does not launch an activity that the app starts, so
 * tests build each opened screen from its captured Intent and pass its outcome back with
 * receiveResult or onRequestPermissionsResult. The helpers read the latest shadow dialog, toast or
 * clipboard, so each must run right after the tap it checks.
 */
package com.prinodex.ch65wanapp;

import static com.prinodex.ch65wanapp.AccountJobsTest.openAccount;
import static com.prinodex.ch65wanapp.AccountJobsTest.register;
import static com.prinodex.ch65wanapp.AccountJobsTest.rows;
import static com.prinodex.ch65wanapp.AccountJobsTest.start;
import static com.prinodex.ch65wanapp.AccountJobsTest.tap;
import static com.prinodex.ch65wanapp.AccountJobsTest.text;
import static com.prinodex.ch65wanapp.AccountJobsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prinodex.ch65wanapp.firstrecharge.activity.FirstRechargeDetailActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.main.activity.WebActivity;
import com.prinodex.ch65wanapp.my.activity.AccountActivity;
import com.prinodex.ch65wanapp.my.activity.CropActivity;
import com.prinodex.ch65wanapp.my.activity.CustomerActivity;
import com.prinodex.ch65wanapp.my.activity.FirstChargeRecordActivity;
import com.prinodex.ch65wanapp.my.activity.GameDownloadActivity;
import com.prinodex.ch65wanapp.my.activity.MessageActivity;
import com.prinodex.ch65wanapp.my.activity.MessageDetailActivity;
import com.prinodex.ch65wanapp.my.activity.MyInfoActivity;
import com.prinodex.ch65wanapp.my.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The my tab, account management, messages, first-charge records, customer service. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    /**
     * Before any login, the info, message and first-charge entries all lead to AccountActivity;
     * after register, the same three entries open their own screens, so the two halves must run in
     * this order.
     */
    @Test
    public void myTabEntriesOpenTheirScreensAndCheckUpdate() {
        PortalServer server = Phone.server();
        MainActivity main = start();
        opens(main, R.id.fl_info, AccountActivity.class);
        opens(main, R.id.ll_message, AccountActivity.class);
        opens(main, R.id.ll_recharage, AccountActivity.class);
        opens(main, R.id.ll_download_manager, GameDownloadActivity.class);
        opens(main, R.id.ll_setting, SettingActivity.class);
        assertTrue(opens(main, R.id.ll_contact, WebActivity.class).getStringExtra("url").endsWith("/contact_us.php"));
        // With the server's default latest version, the update check only toasts.
        tap(main, R.id.ll_check_update, "没有更新");
        // A higher latest version makes the next check find an update; the finally block restores
        // it even when an assertion fails, so the server is left as it was.
        server.setLatestVersion("9.9");
        try {
            main.findViewById(R.id.ll_check_update).performClick();
            // The dialog appears only after the version answer arrives, so the test waits for it
            // instead of reading it at once.
            assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(update).getTitle().toString());
            // The positive button starts an Intent whose data is the apk path under the server's
            // base URL; the short idle lets the click's work finish first.
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.idle(50);
            assertEquals(server.baseUrl() + "/files/app.apk", Phone.nextStarted().getDataString());
        } finally {
            server.setLatestVersion("1.0");
        }
        register(toRegister(main), "mt");
        opens(main, R.id.fl_info, MyInfoActivity.class);
        opens(main, R.id.ll_message, MessageActivity.class);
        opens(main, R.id.ll_recharage, FirstChargeRecordActivity.class);
    }

    /**
     * Covers, on one registered account and in order: nickname, phone binding, password change,
     * then logging out and logging back in with the new password.
     */
    @Test
    public void accountManagementChangesNicknamePhoneAndPasswordThenSwitchesAccount() {
        PortalServer server = Phone.server();
        MainActivity main = start();
        String name = register(toRegister(main), "am");
        ActivityController<MyInfoActivity> controller = openInfo(main);
        MyInfoActivity info = controller.get();
        // With neither client installed, each bind tab only toasts.
        tap(info, R.id.tab_weixin, "您未安装微信客户端");
        tap(info, R.id.tab_weibo, "您未安装微博客户端");

        // An empty nickname is rejected before anything is sent.
        Dialog dialog = dialog(info, R.id.tab_modify_name);
        tap(dialog, R.id.btn_confirm, "请填写昵称");
        type(dialog, R.id.et_nickname, "新昵称");
        tap(dialog, R.id.btn_confirm, "修改成功");
        assertFalse(dialog.isShowing());

        // A varying number: "139" plus the last eight decimal digits of nanoTime, zero-padded;
        // nanoTime 1234567890123 gives 67890123, so 13967890123.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        dialog = dialog(info, R.id.tab_bound_phone);
        type(dialog, R.id.et_phone, phone);
        // Confirming before a code has been requested is refused.
        tap(dialog, R.id.btn_confirm, "请输入验证码");
        tap(dialog, R.id.btn_get_code, "获取验证码成功");
        // Types a code that cannot match the server's: 111111 if the real one is 000000, else
        // 000000, so the wrong-code path always runs.
        type(dialog, R.id.et_code, "000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        tap(dialog, R.id.btn_confirm, "验证码错误");
        type(dialog, R.id.et_code, server.smsCode(phone));
        tap(dialog, R.id.btn_confirm, "修改成功");
        assertFalse(dialog.isShowing());
        // First three digits, four stars, then the digits from index 7; 13967890123 becomes
        // 139****0123.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        dialog = dialog(info, R.id.tab_bound_phone);
        assertEquals("恭喜，您已绑定手机,号码为：" + masked, text(dialog, R.id.tv_data));
        // For a phone that is already bound, the dialog only shows the number, and confirming
        // closes it.
        dialog.findViewById(R.id.btn_confirm).performClick();

        dialog = dialog(info, R.id.tab_modify_password);
        // Checks come in this order: old password empty, new password empty, new one too short
        // (five characters), then the server refusing a wrong old password.
        tap(dialog, R.id.btn_confirm, "旧密码不能为空");
        type(dialog, R.id.et_old_password, "wrong1");
        tap(dialog, R.id.btn_confirm, "新密码不能为空");
        type(dialog, R.id.et_new_password, "12345");
        tap(dialog, R.id.btn_confirm, "新密码长度为6~20");
        type(dialog, R.id.et_new_password, "newpass1");
        tap(dialog, R.id.btn_confirm, "原密码错误");
        type(dialog, R.id.et_old_password, "abc123");
        tap(dialog, R.id.btn_confirm, "修改成功");
        // The last edit_user.php query holds no "password" text, so the new password does not
        // travel through that endpoint.
        assertFalse(server.lastQuery("edit_user.php").contains("password"));
        assertTrue(info.isFinishing());
        // The finished info screen is taken through the rest of its lifecycle before the my tab is
        // read.
        controller.pause().stop().destroy();
        assertTrue(Phone.waitFor(() -> "新昵称".equals(text(main, R.id.tv_nickname)) && masked.equals(text(main, R.id.tv_phone))));

        // Switching account logs out, and the two my-tab texts together must read as the login
        // prompt.
        openInfo(main).get().findViewById(R.id.tab_change_account).performClick();
        assertFalse(CHAppContext.getAppContext().isLogin);
        assertEquals("点击登录", text(main, R.id.tv_nickname) + text(main, R.id.tv_phone));
        // Logging in with "newpass1" only works if the password change really took effect.
        AccountActivity account = Phone.openNext(AccountActivity.class);
        AccountJobsTest.login(account, name, "newpass1");
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which red() needs to read the centre colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsPickedCroppedUploadedAndShownOnMyTab() throws Exception {
        Phone.server();
        MainActivity main = start();
        register(toRegister(main), "av");
        // The phone has a gallery app, and a red picture in it.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Registering this ResolveInfo makes the package manager report an activity for the pick
        // Intent.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        File picture = new File(main.getCacheDir(), "photo.png");
        // A 400×300 picture filled with rgb(200, 40, 40), written as lossless PNG.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<MyInfoActivity> controller = openInfo(main);
        MyInfoActivity info = controller.get();
        info.findViewById(R.id.tab_upload_head).performClick();
        Intent asked = Phone.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // Hands back the picture's file Uri as the gallery's result for the Intent that was asked
        // for.
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropAsked = Phone.nextStarted();
        // CropActivity is built from the Intent the info screen started, so it sees the extras
        // that screen chose.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropAsked).setup().get();
        crop.findViewById(R.id.btn_confirm).performClick();
        assertTrue(crop.isFinishing());
        // The crop screen's result code and Intent are passed back to the info screen as if the
        // system delivered them.
        shadowOf(info).receiveResult(cropAsked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(Phone.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        info.findViewById(R.id.iv_back).performClick();
        controller.pause().stop().destroy();
        ImageView head = (ImageView) main.findViewById(R.id.iv_head);
        // The my tab's head image must end up as a bitmap whose centre is still the picture's red.
        assertTrue(Phone.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && red(((BitmapDrawable) head.getDrawable()).getBitmap())));
    }

    /**
     * Loads two message pages, opens one message, then deletes the first message after a cancelled
     * first attempt.
     */
    @Test
    public void messagesPageOpenAndAreDeletedAfterConfirming() {
        Phone.server();
        MainActivity main = start();
        String name = register(toRegister(main), "ms");
        main.findViewById(R.id.ll_message).performClick();
        MessageActivity messages = Phone.openNext(MessageActivity.class);
        // The first page holds ten rows.
        assertTrue(Phone.waitFor(() -> rows(messages) == 10));
        assertEquals("欢迎加入游戏中心", rowText(messages, 0, R.id.tv_title));
        row(messages, 0).performClick();
        MessageDetailActivity detail = Phone.openNext(MessageDetailActivity.class);
        assertEquals("欢迎加入游戏中心", text(detail, R.id.tv_title));
        assertTrue(text(detail, R.id.tv_message).contains(name + "，欢迎加入"));

        SwipeToLoadLayout swipe = (SwipeToLoadLayout) messages.findViewById(R.id.sll_content);
        // A load-more while offline adds nothing, so the count stays ten.
        Phone.loadMoreOffline(swipe);
        assertEquals(10, rows(messages));
        swipe.setLoadingMore(true);
        // Online, the second page adds two rows, for twelve in all.
        assertTrue(Phone.waitFor(() -> rows(messages) == 12));

        Dialog ask = dialog(row(messages, 0).findViewById(R.id.iv_detele));
        assertEquals("是否确定删除该条消息", text(ask, R.id.tv_data));
        // Cancel closes the question and deletes nothing.
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        dialog(row(messages, 0).findViewById(R.id.iv_detele)).findViewById(R.id.btn_confirm).performClick();
        // After the confirmed delete, the list reloads and a different message comes first.
        assertTrue(Phone.waitFor(() -> "新手指南".equals(rowText(messages, 0, R.id.tv_title))));
        // The reload shows only the first page again, and the next page now adds one row: twelve
        // messages minus the deleted one gives eleven.
        assertEquals(10, rows(messages));
        swipe.setLoadingMore(true);
        assertTrue(Phone.waitFor(() -> rows(messages) == 11));
        assertEquals("版本更新", rowText(messages, 10, R.id.tv_title));
        // None of the eleven rows still carries the deleted message's title.
        for (int i = 0; i < 11; i++) assertNotEquals("欢迎加入游戏中心", rowText(messages, i, R.id.tv_title));
    }

    /**
     * Claims two vouchers, marks one as used on the server, then checks that only the unused one
     * offers its code.
     */
    @Test
    public void firstChargeRecordsShowTheCodeOfAnUnusedOneOnly() {
        PortalServer server = Phone.server();
        MainActivity main = start();
        register(toRegister(main), "fc");
        // Each claim goes through the claim screen, and claim() returns the code shown in its
        // dialog.
        String used = claim("三国群英传说10元礼品券", "SC101");
        String unused = claim("仙侠奇缘20元礼品券", "SC102");
        server.useCharge(used);
        main.findViewById(R.id.ll_recharage).performClick();
        FirstChargeRecordActivity records = Phone.openNext(FirstChargeRecordActivity.class);
        assertTrue(Phone.waitFor(() -> rows(records) == 2));
        // The unused voucher is in row 0 with its code, 20-yuan amount and unused state; the used
        // one is in row 1.
        assertEquals(unused, rowText(records, 0, R.id.tv_card_num));
        assertEquals("20元", rowText(records, 0, R.id.tv_money));
        assertEquals("未使用", rowText(records, 0, R.id.tv_user_type));
        assertEquals("已使用", rowText(records, 1, R.id.tv_user_type));
        ((SwipeToLoadLayout) records.findViewById(R.id.sll_content)).setLoadingMore(true);
        Phone.idle(300);
        assertEquals(2, rows(records));

        // The used row opens no dialog: the latest dialog is still the same object as before the
        // tap.
        Dialog before = ShadowDialog.getLatestDialog();
        row(records, 1).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        Dialog code = dialog(row(records, 0));
        assertEquals(unused, text(code, R.id.tv_data));
        // Copying shows a toast, and the clipboard then holds exactly the code.
        tap(code, R.id.btn_copy, "复制成功");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(unused, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The call button first asks for CALL_PHONE, then dials the service number once the permission
     * is granted.
     */
    @Test
    public void customerServiceAsksThePhoneToCall() {
        Phone.server();
        MainActivity main = start();
        // opens() returns the captured Intent, which is then used to build CustomerActivity.
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class,
                opens(main, R.id.ll_about, CustomerActivity.class)).setup().get();
        customer.findViewById(R.id.fl_phont).performClick();
        // Robolectric records a permission request as a started Intent with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Phone.nextStarted().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(customer).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // Granting the permission and calling onRequestPermissionsResult by hand stand in for the
        // system dialog, which Robolectric does not run.
        shadowOf(customer.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        customer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = Phone.nextStarted();
        // Action and data are joined so one assertion checks both.
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", call.getAction() + " " + call.getDataString());
    }

    /**
     * Clicks the view, asserts that the next started Intent's component class is the given screen,
     * and returns that Intent for further checks.
     */
    private static Intent opens(MainActivity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        Intent intent = Phone.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AccountActivity toRegister(MainActivity main) {
        // Opens the account screen from the my tab and shows its register form, ready for
        // register().
        return AccountJobsTest.show(openAccount(main), R.id.btn_register);
    }

    /**
     * Waits until the app context holds a ucuid, so the info entry opens MyInfoActivity rather
     * than the account screen, then returns the controller so callers can end its lifecycle.
     */
    private static ActivityController<MyInfoActivity> openInfo(MainActivity main) {
        assertTrue(Phone.waitFor(() -> CHAppContext.getAppContext().ucuid != null));
        main.findViewById(R.id.fl_info).performClick();
        return Robolectric.buildActivity(MyInfoActivity.class, Phone.nextStarted()).setup();
    }

    private static Dialog dialog(Activity screen, int id) {
        return dialog(screen.findViewById(id));
    }

    /** Taps the view and returns the dialog that shows. */
    private static Dialog dialog(View view) {
        // Counts a dialog only if it differs from the one that was latest before the tap and is
        // showing; if no new dialog appears, the assertion fails.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static View row(Activity screen, int index) {
        // Rows are the current children of swipe_target, so an index past the laid-out rows yields
        // null.
        return ((ViewGroup) screen.findViewById(R.id.swipe_target)).getChildAt(index);
    }

    private static String rowText(Activity screen, int index, int id) {
        return ((TextView) row(screen, index).findViewById(id)).getText().toString();
    }

    /** Claims a first-charge voucher on its claim screen, opened as the offer list opens it; returns the code. */
    private static String claim(String title, String code) {
        // Builds the claim screen with the title and code extras, confirms it, and reads the code
        // from the dialog that shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstRechargeDetailActivity.class);
        intent.putExtra("first_name", title);
        intent.putExtra("first_code", code);
        FirstRechargeDetailActivity screen = Robolectric.buildActivity(FirstRechargeDetailActivity.class, intent).setup().get();
        Dialog shown = dialog(screen, R.id.btn_goto);
        return text(shown, R.id.tv_data);
    }

    private static boolean red(Bitmap bitmap) {
        // Reads only the centre pixel; each channel must be within 11 of 200, 40, 40, so (205, 38,
        // 44) passes and (212, 40, 40) fails, leaving room for crop scaling and upload.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(c) - 200) < 12 && Math.abs(Color.green(c) - 40) < 12 && Math.abs(Color.blue(c) - 40) < 12;
    }
}
