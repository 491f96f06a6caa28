/*
 * Registers a new account from the username and two password fields and then logs the user in.
 * Input is checked locally first, and only valid input is posted to the registration endpoint. On
 * success the shared app context is marked as logged in and a login event is broadcast. The
 * credentials are then saved to preferences and merged into the JSON list of earlier accounts that
 * LoginFragment reads, and the host activity is closed. The back and phone-registration buttons
 * switch fragments through the host, so the host must be an AccountActivity.
 */
package com.prinodex.ch65wanapp.my.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.CookieUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.my.activity.AccountActivity;
import com.prinodex.ch65wanapp.my.entity.AccountEntity;
import com.prinodex.ch65wanapp.my.entity.LoginEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AccountRegisterFragment extends PSFragment {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.et_account)
    private EditText et_account;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_password_again)
    private EditText et_password_again;
    @ViewInject(R.id.btn_phone_register)
    private Button btn_phone_register;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;

    @Override
    protected int getContentView() {
        return R.layout.fragment_account_register;
    }

    @Override
    protected void initWidget(View v) {
        // The cast throws ClassCastException if this fragment is ever hosted by an activity other
        // than AccountActivity.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AccountActivity) getActivity()).changeFragment(AccountActivity.LOGIN);
            }
        });

        btn_phone_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AccountActivity) getActivity()).changeFragment(AccountActivity.PhoneRegister);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are read once per click, so the success callback saves exactly what
                // was submitted even if the fields change while the request is in flight.
                final String account = et_account.getText().toString();
                final String password = et_password.getText().toString();
                // The checks run in order, and only the first one that fails shows its toast. For
                // example, account "ab" with password "123456" passes the two emptiness checks and
                // then fails the 3–20 length check.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (account.length() < 3 || account.length() > 20) {
                    Toast.makeText(context, "用户名长度为3~20", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6 || password.length() > 20) {
                    Toast.makeText(context, "密码长度为6~20", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(et_password_again.getText().toString())) {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // The form sends the fixed act and game values, plus the channel id held on
                    // the app context.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("act", "do_reg");
                    map.put("username", account);
                    map.put("password", password);
                    map.put("game", "1");
                    map.put("forid", CHAppContext.getAppContext().CHid);
                    HttpApi.generalPost("https://www.game-portal.example/mtouch/sdk/reg.php", map, new ResponseHandler() {
                        @Override
                        public void onShowResultToast(boolean isSuccess, String stateMsg) {
                            // Only failures show the server's message here; the success toast
                            // comes from onResultCallBack.
                            if (!isSuccess) {
                                ToastUtil.showShort(context, stateMsg);
                            }
                        }

                        @Override
                        public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                            // On failure nothing else happens, so the fragment stays open with its
                            // fields intact for another try.
                            if (isSuccess) {
                                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                                LoginEntity entity = GsonUtil.getData(data, LoginEntity.class);
                                CHAppContext.getAppContext().uid = entity.uid;
                                CHAppContext.getAppContext().username = entity.username;
                                // The app context is updated before the LOGIN event is posted, so
                                // subscribers see the logged-in user when they handle it.
                                CHAppContext.getAppContext().isLogin = true;
                                CookieUtils.saveCookieToWeb(context);
                                EventBus.getDefault().post(new BaseEvent(BaseEvent.LOGIN, null));
                                // The last-used username and password are stored separately from
                                // the account list below.
                                SharedPreferencesUtils spf = SharedPreferencesUtils.getInstance();
                                spf.setUsername(account);
                                spf.setPassword(password);
                                // With no saved list (null or empty string), a new one-element
                                // list is written.
                                if (TextUtils.isEmpty(spf.getOldUser())) {
                                    ArrayList<AccountEntity> list = new ArrayList<>();
                                    AccountEntity mAccount = new AccountEntity();
                                    mAccount.username = account;
                                    mAccount.password = password;
                                    list.add(mAccount);
                                    spf.setOldUser(GsonUtil.getGson().toJson(list));
                                } else {
                                    String text = spf.getOldUser();
                                    List<AccountEntity> list = GsonUtil.getList(text, AccountEntity.class);
                                    boolean isHas = false;
                                    // Every entry whose username matches is replaced and the list
                                    // is rewritten. For example, saved [a, b] plus registering b
                                    // gives [a, b-with-new-password] and no append, while
                                    // registering c falls through to the append and gives [a, b,
                                    // c].
                                    for (int i = 0; i < list.size(); i++) {
                                        if (account.equals(list.get(i).username)) {
                                            AccountEntity mAccount = new AccountEntity();
                                            mAccount.username = account;
                                            mAccount.password = password;
                                            list.set(i, mAccount);
                                            spf.setOldUser(GsonUtil.getGson().toJson(list));
                                            isHas = true;
                                        }
                                    }
                                    if (!isHas) {
                                        AccountEntity mAccount = new AccountEntity();
                                        mAccount.username = account;
                                        mAccount.password = password;
                                        list.add(mAccount);
                                        spf.setOldUser(GsonUtil.getGson().toJson(list));
                                    }
                                }
                                // Closes the whole host activity, not just this fragment, and only
                                // on a successful registration.
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    private void finish() {
        getActivity().finish();
    }
}
