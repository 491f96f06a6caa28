/*
 * Handles sign-in: password login, a switch to the registration fragment, a dropdown of saved
 * accounts, and third-party login through WeChat or Weibo. Password login only checks that both
 * fields are non-empty and then hands off to HttpApi.Login. The dropdown reads the JSON account
 * list that AccountRegisterFragment writes to preferences; picking an entry fills the fields, and
 * the final row clears the list. Third-party login runs in two stages through Umeng. First an
 * OAuth verify yields tokens into an OtherLogin, then a profile fetch adds the avatar and nickname
 * before HttpApi sends the login.
 */
package com.prinodex.ch65wanapp.my.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.base.util.ToolsUtils;
import com.prinodex.ch65wanapp.my.activity.AccountActivity;
import com.prinodex.ch65wanapp.my.adapter.MoreAccountAdapter;
import com.prinodex.ch65wanapp.my.entity.AccountEntity;
import com.prinodex.ch65wanapp.my.entity.OtherLogin;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class LoginFragment extends PSFragment {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.et_account)
    private EditText et_account;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.btn_register)
    private Button btn_register;
    @ViewInject(R.id.iv_more)
    private ImageView iv_more;
    @ViewInject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @ViewInject(R.id.iv_weibo)
    private ImageView iv_weibo;

    @Override
    protected int getContentView() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initWidget(View v) {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ToolsUtils.isFastDoubleClick returns true the click is ignored, so a quick
                // second tap does not start a second login request.
                if(!ToolsUtils.isFastDoubleClick()){
                    String account = et_account.getText().toString();
                    String password = et_password.getText().toString();
                    // Unlike registration, there are no length checks here; any non-empty pair is
                    // sent.
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // This fragment does not react to the result; whatever happens after the
                        // request is left to HttpApi.Login.
                        HttpApi.Login(context, account, password, true);
                    }
                }
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AccountActivity) getActivity()).changeFragment(AccountActivity.AccountRegister);
            }
        });
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtils spf = SharedPreferencesUtils.getInstance();
                // TextUtils.isEmpty is true for both null and "", so this branch also runs after
                // the list has been cleared from the popup, which stores "".
                if (TextUtils.isEmpty(spf.getOldUser())) {
                    Toast.makeText(context, "没有登录记录", Toast.LENGTH_SHORT).show();
                } else {
                    showMoreAccountPopupWindow(spf);
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final UMShareAPI mShareAPI = UMShareAPI.get(context);
                if(!mShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN)){
                    ToastUtil.showShort(context,"您未安装微信客户端");
                }else {
                    // The loading dialog is shown before OAuth starts and is dismissed in all
                    // three outcomes of the first-stage listener (complete, error, cancel).
                    DialogShow(R.layout.dialog_loading);
                    mShareAPI.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
                            DialogDismiss();
                            // The entity is final so that the nested profile callback can finish
                            // filling it. The WeChat tokens come from the OAuth map, and the
                            // avatar and nickname come from the second map.
                            final OtherLogin entity = new OtherLogin();
                            entity.type = "weixin";
                            entity.access_token = map.get("access_token");
                            entity.unionid = map.get("unionid");
                            entity.openId = map.get("openid");
                            // The login request is sent only from this second callback's
                            // onComplete; an error or cancel in the profile fetch sends nothing.
                            mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    entity.imgUrl = map.get("profile_image_url");
                                    entity.nickname = map.get("screen_name");
                                    HttpApi.LoginByWeixin(context, entity,true);
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {

                                }
                            });
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            DialogDismiss();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {
                            DialogDismiss();
                        }

                    });
                }
            }
        });
        iv_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final UMShareAPI mShareAPI = UMShareAPI.get(context);
                if(!mShareAPI.isInstall(getActivity(), SHARE_MEDIA.SINA)){
                    ToastUtil.showShort(context,"您未安装微博客户端");
                }else {
                    DialogShow(R.layout.dialog_loading);
                    mShareAPI.doOauthVerify(getActivity(), SHARE_MEDIA.SINA, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
                            DialogDismiss();
                            // The Weibo flow keeps uid and access_token from the OAuth map, where
                            // the WeChat flow keeps unionid and openid.
                            final OtherLogin entity = new OtherLogin();
                            entity.type = "weibo";
                            entity.uid = map.get("uid");
                            entity.access_token = map.get("access_token");
                            mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, new UMAuthListener() {
                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    entity.imgUrl = map.get("profile_image_url");
                                    entity.nickname = map.get("screen_name");
                                    HttpApi.LoginByWeibo(context, entity,true);
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {

                                }
                            });

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            DialogDismiss();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {
                            DialogDismiss();
                        }
                    });
                }


            }
        });
    }

    /**
     * Builds a popup listing the saved accounts plus a trailing "clear all" row. Choosing an
     * account copies its username and password into the input fields; choosing the last row wipes
     * the stored list.
     */
    private void showMoreAccountPopupWindow(final SharedPreferencesUtils spf) {

        final ArrayList<AccountEntity> data = new ArrayList<>();
        // Each array element must have string username and password keys. If any element fails,
        // parsing stops, and only the entries read before it are kept; an unparsable whole string
        // leaves the list empty.
        try {
            String text = spf.getOldUser();
            JSONArray jArray = new JSONArray(text);
            for (int i = 0; i < jArray.length(); i++) {
                String username = jArray.getJSONObject(i).getString("username");
                String password = jArray.getJSONObject(i).getString("password");
                AccountEntity entity = new AccountEntity();
                entity.username = username;
                entity.password = password;
                data.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The clear-all row is appended after the parsed entries, so it is always the last item
        // and carries no password.
        AccountEntity entity = new AccountEntity();
        entity.username = "清除所有记录";
        data.add(entity);

        // The layout and list ids are resolved by name at runtime through getIdentifier rather
        // than through R constants.
        View contentView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("dialog_login_more_account", "layout", context.getPackageName()), null);
        // The popup is created focusable and sized to its content.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView lv_more = contentView.findViewById(context.getResources().getIdentifier("lv_more", "id", context.getPackageName()));
        MoreAccountAdapter adapter = new MoreAccountAdapter();
        adapter.setData(data);
        lv_more.setAdapter(adapter);
        lv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last index is the clear-all row. For example, two saved accounts give a data
                // size of 3, so i = 2 clears the list while i = 0 or 1 fills the fields.
                if (i >= data.size() - 1) {
                    // Writing "" makes the next iv_more tap take the no-records path instead of
                    // opening the popup.
                    spf.setOldUser("");
                    popupWindow.dismiss();
                } else {
                    et_account.setText(data.get(i).username);
                    et_password.setText(data.get(i).password);
                    popupWindow.dismiss();
                }
            }
        });
        //设置弹出窗体可点击
        popupWindow.setTouchable(true);
        // A transparent background drawable is set together with touchable mode, so the popup gets
        // no visible frame of its own.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is anchored just below the iv_more icon that opened it.
        popupWindow.showAsDropDown(iv_more);

    }

    private void finish() {
        getActivity().finish();
    }
}
