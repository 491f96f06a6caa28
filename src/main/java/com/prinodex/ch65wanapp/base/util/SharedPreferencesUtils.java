/*
 * Each getInstance call wraps the private preferences file anew; string values go through get and
 * set, which write with commit, and each property has its own key. CookieUtils.deleleuserinfo
 * blanks Username, Password, Unionid and WeiboUid here, and the saved-login list and search
 * history are kept as JSON text.
 */
package com.prinodex.ch65wanapp.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinodex.ch65wanapp.CHAppContext;

/**
 * The app's stored settings and accounts; unset texts read as "".
 */
public class SharedPreferencesUtils {
    /**
     * Renaming the file would leave earlier stored values behind in the old one.
     */
    private static final String NAME = "ch65wan";
    private SharedPreferences sp;

    private SharedPreferencesUtils() {
        // Needs CHAppContext's application context to exist before the first call.
        sp = CHAppContext.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance() {
        return new SharedPreferencesUtils();
    }

    private String get(String key) {
        return sp.getString(key, "");
    }

    private void set(String key, String value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        sp.edit().putString(key, value).commit();
    }

    public String getUsername() {
        return get("Username");
    }

    public void setUsername(String value) {
        set("Username", value);
    }

    public String getPassword() {
        return get("Password");
    }

    public void setPassword(String value) {
        set("Password", value);
    }

    // 已登录过的账号列表（AccountEntity 的 JSON 数组）
    public String getOldUser() {
        return get("OldUser");
    }

    public void setOldUser(String value) {
        set("OldUser", value);
    }

    // 搜索历史（字符串的 JSON 数组）
    public String getSearchHistory() {
        return get("SearchHistory");
    }

    public void setSearchHistory(String value) {
        set("SearchHistory", value);
    }

    // 下载目录，未设置时由调用者设为默认目录
    public String getDownloadPath() {
        return get("DownloadPath");
    }

    public void setDownloadPath(String value) {
        set("DownloadPath", value);
    }

    // 非 Wi-Fi 网络下是否允许下载
    public boolean getDownloadNotWifi() {
        // Default false, so until set the answer stays no.
        return sp.getBoolean("DownloadNotWifi", false);
    }

    public void setDownloadNotWifi(boolean value) {
        sp.edit().putBoolean("DownloadNotWifi", value).commit();
    }

    public String getUnionid() {
        return get("Unionid");
    }

    public void setUnionid(String value) {
        set("Unionid", value);
    }

    public String getWeiboUid() {
        return get("WeiboUid");
    }

    public void setWeiboUid(String value) {
        set("WeiboUid", value);
    }
}
