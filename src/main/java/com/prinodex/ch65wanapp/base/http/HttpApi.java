/*
 * Static gateway to the portal. All requests share one AsyncHttpClient and a persistent cookie
 * store, and an optional server override can redirect them. On top of that sit password, WeChat
 * and Weibo login, account binding and the update check. The three logins share LoginHandler: it
 * fills CHAppContext, copies cookies, lets each login save what it needs, then posts
 * BaseEvent.LOGIN. The two binds share BindHandler in the same way and post MODITY_INFO. Any
 * request should go through generalGet or generalPost, so that the cookie store is attached and
 * the URL is rewritten first.
 */
package com.prinodex.ch65wanapp.base.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.util.CookieUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.my.activity.MyInfoActivity;
import com.prinodex.ch65wanapp.my.entity.AccountEntity;
import com.prinodex.ch65wanapp.my.entity.LoginEntity;
import com.prinodex.ch65wanapp.my.entity.OtherLogin;
import com.prinodex.ch65wanapp.my.entity.UpdateAppEntity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpApi {

    private static final String PORTAL = "https://www.gameportal.example/mtouch/sdk/";
    /**
     * One client for the whole app, so every request shares its settings and its cookie store.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static PersistentCookieStore cookieStore;
    private static Context cookieContext;

    /**
     * The session cookies, kept in the app's own storage; a new app instance gets its own store.
     */
    public static PersistentCookieStore getCookieStore() {
        // Compares by identity with the current Application, so the store is rebuilt and
        // reattached when a new app instance exists.
        if (cookieStore == null || cookieContext != CHAppContext.getAppContext()) {
            cookieContext = CHAppContext.getAppContext();
            cookieStore = new PersistentCookieStore(cookieContext);
            client.setCookieStore(cookieStore);
        }
        return cookieStore;
    }

    /**
     * The system property api.server, when set, replaces scheme and host of every request;
     * the path and query stay as written.
     */
    public static String getServer() {
        return System.getProperty("api.server");
    }

    public static String serverUrl(String url) {
        String server = getServer();
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        // Without "://", the search starts at 0, so the first slash marks the path; a URL with no
        // slash after the host maps to the server alone.
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return path < 0 ? server : server + url.substring(path);
    }

    public static void generalGet(String url, Map<String, String> params, ResponseHandler handler) {
        // Called first so the client carries the current cookie store before the request is sent.
        getCookieStore();
        String realUrl = serverUrl(url);
        // The handler is told the rewritten URL, not the one passed in.
        handler.setUrl(realUrl);
        client.get(realUrl, new RequestParams(params), handler);
    }

    public static void generalPost(String url, Map<String, String> params, ResponseHandler handler) {
        getCookieStore();
        String realUrl = serverUrl(url);
        handler.setUrl(realUrl);
        client.post(realUrl, new RequestParams(params), handler);
    }

    /**
     * 1 = Wi-Fi, 0 = any other or no network.
     */
    public static int GetNetype(Context context) {
        // Returns 0 when there is no active network as well as for mobile data.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 0;
    }

    /**
     * isClick: the user pressed the login button (toast, close the account screen); false for the
     * silent login at start, which shows nothing.
     */
    public static void Login(final Context context, final String user, final String password, final boolean isClick) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", password);
        // On success, the name and password become the current ones and are merged into the saved
        // account list.
        generalPost(PORTAL + "login.php", params, new LoginHandler(context, isClick) {
            @Override
            void onLogin() {
                SharedPreferencesUtils spf = SharedPreferencesUtils.getInstance();
                spf.setUsername(user);
                spf.setPassword(password);
                List<AccountEntity> list = GsonUtil.getList(spf.getOldUser(), AccountEntity.class);
                AccountEntity mAccount = new AccountEntity();
                mAccount.username = user;
                mAccount.password = password;
                boolean isHas = false;
                // Every saved entry with the same username is replaced; the account is appended
                // only when none matched. For example, [a, b] after logging in as b stays [a,
                // b(new password)].
                for (int i = 0; i < list.size(); i++) {
                    if (user.equals(list.get(i).username)) {
                        list.set(i, mAccount);
                        isHas = true;
                    }
                }
                if (!isHas) {
                    list.add(mAccount);
                }
                spf.setOldUser(GsonUtil.getGson().toJson(list));
            }
        });
    }

    public static void LoginByWeixin(Context context, final OtherLogin entity, boolean isClick) {
        HashMap<String, String> params = weixinParams(entity);
        // forid carries the channel id from CHAppContext, default "0".
        params.put("forid", CHAppContext.getAppContext().CHid);
        generalPost(PORTAL + "wxlogin.php", params, new LoginHandler(context, isClick) {
            @Override
            void onLogin() {
                SharedPreferencesUtils.getInstance().setUnionid(entity.unionid);
            }
        });
    }

    public static void LoginByWeibo(Context context, final OtherLogin entity, boolean isClick) {
        HashMap<String, String> params = weiboParams(entity);
        params.put("forid", CHAppContext.getAppContext().CHid);
        generalPost(PORTAL + "wblogin.php", params, new LoginHandler(context, isClick) {
            @Override
            void onLogin() {
                // The Weibo uid is kept so the same login can be repeated at the next start.
                SharedPreferencesUtils.getInstance().setWeiboUid(entity.uid);
            }
        });
    }

    /**
     * A bind only sends the account; the server ties it to the session cookies set at login.
     */
    public static void Bind_Weixin(final Context context, final OtherLogin entity) {
        HashMap<String, String> params = weixinParams(entity);
        generalPost(PORTAL + "bind_wx.php", params, new BindHandler(context) {
            @Override
            void onBound() {
                // Session fields are updated before BindHandler shows its toast and posts
                // MODITY_INFO, so refreshed screens see the new values.
                CHAppContext.getAppContext().has_wx = "1";
                CHAppContext.getAppContext().wxname = entity.nickname;
            }
        });
    }

    public static void Bind_Weibo(final Context context, final OtherLogin entity) {
        HashMap<String, String> params = weiboParams(entity);
        generalPost(PORTAL + "bind_wb.php", params, new BindHandler(context) {
            @Override
            void onBound() {
                CHAppContext.getAppContext().has_wb = "1";
                CHAppContext.getAppContext().wbname = entity.nickname;
            }
        });
    }

    /**
     * The WeChat account as the login and the bind send it.
     */
    static HashMap<String, String> weixinParams(OtherLogin entity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("unionid", entity.unionid);
        params.put("openid", entity.openId);
        params.put("access_token", entity.access_token);
        params.put("nickname", entity.nickname);
        params.put("headimg", entity.imgUrl);
        return params;
    }

    /**
     * The Weibo account as the login and the bind send it.
     */
    static HashMap<String, String> weiboParams(OtherLogin entity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", entity.uid);
        params.put("access_token", entity.access_token);
        params.put("nickname", entity.nickname);
        params.put("headimg", entity.imgUrl);
        return params;
    }

    /**
     * callback is null for the check at start: then "no update" shows nothing.
     */
    public static void getNewVersion(final Context context, final MyInfoActivity.NewVersionCallback callback) {
        // If the package lookup fails, the request still goes out with the initial version value.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("version", version);
        generalGet(PORTAL + "version.php", params, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (!isSuccess) {
                    return;
                }
                // An empty data string, or an entity without a url, counts as "no update".
                final UpdateAppEntity entity = TextUtils.isEmpty(data) ? null : GsonUtil.getData(data, UpdateAppEntity.class);
                if (entity != null && !TextUtils.isEmpty(entity.url)) {
                    new AlertDialog.Builder(context)
                            .setTitle("发现新版本")
                            .setMessage(entity.content)
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The update is opened as a plain VIEW intent on the server's
                                    // url.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.url));
                                    context.startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else if (callback != null) {
                    callback.notNewVersion();
                }
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                // With a null callback (the silent check), failures show no toast either.
                if (!isSuccess && callback != null) {
                    ToastUtil.showShort(context, stateMsg);
                }
            }
        });
    }

    /**
     * Shared answer of the three logins: the same app state as after registration; onLogin
     * stores what each login needs to be repeated at the next start.
     */
    abstract static class LoginHandler extends ResponseHandler {
        /**
         * With isClick true, context must be an Activity, because a successful login finishes it.
         */
        Context context;
        boolean isClick;

        LoginHandler(Context context, boolean isClick) {
            this.context = context;
            this.isClick = isClick;
        }

        abstract void onLogin();

        @Override
        public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
            if (isSuccess) {
                // Session fields are set before onLogin and the LOGIN event, so subscribers
                // already see isLogin true and the new uid.
                LoginEntity entity = GsonUtil.getData(data, LoginEntity.class);
                CHAppContext.getAppContext().uid = entity.uid;
                CHAppContext.getAppContext().username = entity.username;
                CHAppContext.getAppContext().isLogin = true;
                // Runs before onLogin, right after the session fields are set.
                CookieUtils.saveCookieToWeb(context);
                onLogin();
                // Posted after onLogin, so screens that react to LOGIN find the saved credentials
                // already stored.
                EventBus.getDefault().post(new BaseEvent(BaseEvent.LOGIN, null));
                if (isClick) {
                    ToastUtil.showShort(context, "登录成功");
                    ((Activity) context).finish();
                }
            }
        }

        @Override
        public void onShowResultToast(boolean isSuccess, String stateMsg) {
            // Failure messages appear only for a login the user started.
            if (!isSuccess && isClick) {
                ToastUtil.showShort(context, stateMsg);
            }
        }
    }

    /**
     * Shared answer of the two binds: onBound keeps the bound account, then the screens refresh.
     */
    abstract static class BindHandler extends ResponseHandler {
        Context context;

        BindHandler(Context context) {
            this.context = context;
        }

        abstract void onBound();

        @Override
        public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
            // Failures are reported only through onShowResultToast; nothing changes locally.
            if (isSuccess) {
                onBound();
                ToastUtil.showShort(context, "绑定成功");
                EventBus.getDefault().post(new BaseEvent(BaseEvent.MODITY_INFO, null));
            }
        }

        @Override
        public void onShowResultToast(boolean isSuccess, String stateMsg) {
            if (!isSuccess) {
                ToastUtil.showShort(context, stateMsg);
            }
        }
    }
}
