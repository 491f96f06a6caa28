/*
 * Links the HTTP client's cookie store in HttpApi to the WebView's CookieManager: saveCookieToWeb
 * copies one into the other, and both account exits go through clearSession, which empties both
 * stores and the login fields on CHAppContext. deleleuserinfo also blanks the stored credentials
 * and third-party ids, while CloseApp leaves them.
 */
package com.prinodex.ch65wanapp.base.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.base.http.HttpApi;

import cz.msebera.android.httpclient.cookie.Cookie;

public class CookieUtils {

    /**
     * Copies the HTTP session's cookies into the WebView's, for each cookie's own domain and,
     * when api.server is set, for that server too.
     */
    public static void saveCookieToWeb(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String server = HttpApi.getServer();
        for (Cookie cookie : HttpApi.getCookieStore().getCookies()) {
            String domain = cookie.getDomain();
            // The leading dot of a domain cookie is dropped so the domain can stand as the host of
            // the URL built below.
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            // Cookies without a path are set for "/", the whole site.
            String path = cookie.getPath() == null ? "/" : cookie.getPath();
            String value = cookie.getName() + "=" + cookie.getValue() + "; path=" + path;
            cookieManager.setCookie("http://" + domain + path, value);
            if (!TextUtils.isEmpty(server)) {
                cookieManager.setCookie(server, value);
            }
        }
        // flush writes the WebView cookies to storage now instead of later.
        cookieManager.flush();
    }

    /**
     * 切换账号：忘记当前用户，下次启动不再自动登录。
     */
    public static void deleleuserinfo(Context context) {
        clearSession();
        SharedPreferencesUtils spf = SharedPreferencesUtils.getInstance();
        // Blank strings read the same as unset keys, since SharedPreferencesUtils returns "" for
        // both; the saved-login list (OldUser) is not touched.
        spf.setUsername("");
        spf.setPassword("");
        spf.setUnionid("");
        spf.setWeiboUid("");
    }

    /**
     * 退出应用：结束本次会话，保存的账号下次启动时重新登录。
     */
    public static void CloseApp(Context context) {
        clearSession();
    }

    private static void clearSession() {
        HttpApi.getCookieStore().clear();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        CHAppContext app = CHAppContext.getAppContext();
        app.isLogin = false;
        app.username = null;
        app.uid = null;
        app.ucuid = null;
        app.mobile = null;
        app.Menable = null;
        app.has_wx = null;
        app.has_wb = null;
        app.wxname = null;
        app.wbname = null;
    }
}
