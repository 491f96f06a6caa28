/*
 * Handles registration by phone number: the user requests an SMS code, then confirms with the code
 * and a password. The get-code click checks the number, sends a GET, and on success locks the
 * button and starts startTask's 60-second countdown. The confirm click checks all fields in a
 * fixed order and then sends a POST. On success it marks the user as logged in on CHAppContext,
 * posts a LOGIN event, saves cookies, closes the host activity, and records the account in the
 * saved-accounts JSON kept by SharedPreferencesUtils.
 */
package com.prinodex.ch65wanapp.my.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import com.lidroid.xutils.util.WeakHandler;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 手机号注册界面
 */

public class PhoneRegisterFragment extends PSFragment {


    @ViewInject(R.id.et_account)
    private EditText et_account;//手机号

    @ViewInject(R.id.btn_get_code)
    private Button btn_get_code;//获取验证码

    @ViewInject(R.id.et_code)
    private EditText et_code;//验证码

    @ViewInject(R.id.et_password)
    private EditText et_password;//密码

    @ViewInject(R.id.et_password_again)
    private EditText et_password_again;//再次输入密码

    /**
     * Despite its name, this button's click goes to the same AccountActivity.AccountRegister
     * screen as the back arrow.
     */
    @ViewInject(R.id.btn_account_register)
    private Button btn_account_register;//已有账号直接登录

    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;//确定注册

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;//返回

    @Override
    protected int getContentView() {
        return R.layout.fragment_phone_register;
    }

    /**
     * Only attaches click listeners; no request is sent until the user taps a button.
     */
    @Override
    protected void initWidget(View v) {

        // The cast needs the host to be an AccountActivity; any other host throws
        // ClassCastException on click.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountActivity) getActivity()).changeFragment(AccountActivity.AccountRegister);
            }
        });

        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness and an exact length of 11 characters are checked, so a
                // 10-character entry gets the "correct number" toast and any 11-character entry
                // goes on.
                String mAccount = et_account.getText().toString();

                if (TextUtils.isEmpty(mAccount)) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (mAccount.length() != 11) {
                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        // act=smssubscribe selects the SMS-code request on the registration
                        // endpoint; the code is later sent back as yzm on confirm.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("act", "smssubscribe");
                        params.put("mobile", mAccount);

                        HttpApi.generalGet("https://www.regportal.example/mtouch/sdk/mreg.php", params, new ResponseHandler() {
                            @Override
                            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                // The button is disabled and greyed before startTask, so it can't
                                // be tapped again during the countdown; the countdown's last
                                // message turns it back on.
                                if (isSuccess) {
                                        btn_get_code.setBackgroundResource(R.drawable.btn_fillet_gray);
                                        btn_get_code.setEnabled(false);
                                        btn_get_code.setTextColor(Color.GRAY);
                                        Toast.makeText(context, "获取验证码成功", Toast.LENGTH_SHORT).show();
                                        startTask();
                                }
                            }

                            // Failure messages come through this hook, while the success toast is
                            // shown in onResultCallBack, so each outcome shows exactly one toast.
                            @Override
                            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                if (!isSuccess) {
                                    ToastUtil.showShort(context, stateMsg);
                                }
                            }
                        });

                    }

                }


            }
        });


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and the first failure shows its toast and stops: phone
                // empty, phone length 11, code empty, password empty, password length 6–20,
                // passwords match. For example, password "abc12" (5 chars) stops at the length
                // check, even if the confirmation differs.
                final String mAccount = et_account.getText().toString();
                final String password = et_password.getText().toString();
                String mCheckCode = et_code.getText().toString();

                if (TextUtils.isEmpty(mAccount)) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (mAccount.length() != 11) {
                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {

                        if (TextUtils.isEmpty(mCheckCode)) {
                            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        } else {

                            if (TextUtils.isEmpty(password)) {
                                Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                            } else {

                                if (password.length() < 6 || password.length() > 20) {
                                    Toast.makeText(context, "密码长度为6~20", Toast.LENGTH_SHORT).show();
                                } else {

                                    // The confirmation field is read only after the first password
                                    // passes its length check.
                                    String cPassword = et_password_again.getText().toString();

                                    if (!password.equals(cPassword)) {
                                        Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                                    } else {

                                        // mpassword and mpassword2 both carry the first password,
                                        // since equality with the confirmation was already checked
                                        // locally; forid comes from CHAppContext.CHid.
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("act", "do_mreg");
                                        params.put("mobile", mAccount);
                                        params.put("mpassword", password);
                                        params.put("mpassword2", password);
                                        params.put("yzm", mCheckCode);
                                        params.put("game", "1");
                                        params.put("forid", CHAppContext.getAppContext().CHid);

                                        HttpApi.generalPost("https://www.regportal.example/mtouch/sdk/mreg.php", params, new ResponseHandler() {
                                            @Override
                                            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                                if (isSuccess) {
                                                    // The response data is parsed into a LoginEntity,
                                                    // and its username and uid become the app-wide
                                                    // session together with isLogin.
                                                    final LoginEntity mLoginEntity = GsonUtil.getData(data,LoginEntity.class);
                                                    CHAppContext.getAppContext().isLogin = true;
                                                    CHAppContext.getAppContext().username = mLoginEntity.username;
                                                    CHAppContext.getAppContext().uid = mLoginEntity.uid;

                                                    // The LOGIN event carries no payload, so it is
                                                    // posted only after CHAppContext has been updated;
                                                    // subscribers read the new session from there.
                                                    EventBus.getDefault().post(new BaseEvent(BaseEvent.LOGIN, null));
                                                    Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                                                    CookieUtils.saveCookieToWeb(context);
                                                    // Closing the activity here does not stop this
                                                    // callback; the steps below use only the captured
                                                    // mAccount/password and the preferences singleton,
                                                    // not the views.
                                                    finish();

                                                    // The typed phone number (not the server's username)
                                                    // and the password are stored as the last login.
                                                    SharedPreferencesUtils spf = SharedPreferencesUtils.getInstance();
                                                    spf.setUsername(mAccount);
                                                    spf.setPassword(password);


                                                    // An empty saved list starts a new JSON array
                                                    // holding just this account.
                                                    if(TextUtils.isEmpty(spf.getOldUser())){
                                                        List<AccountEntity> AList = new ArrayList<>();
                                                        AccountEntity account = new AccountEntity();
                                                        account.username = mAccount;
                                                        account.password = password;
                                                        AList.add(account);
                                                        spf.setOldUser(GsonUtil.getGson().toJson(AList));
                                                    }else {
                                                        // Otherwise every entry whose username equals the
                                                        // number is replaced, or the account is appended if
                                                        // none matched. For example, saved [a, b]:
                                                        // registering b gives [a, b with the new password],
                                                        // and registering c gives [a, b, c]. Preferences are
                                                        // rewritten after each change.
                                                        String text = spf.getOldUser();//已保存账号列表的 JSON
                                                        List<AccountEntity> mNewList = GsonUtil.getList(text, AccountEntity.class);
                                                        boolean isHas = false ;
                                                        for (int i = 0; i <mNewList.size() ; i++) {
                                                            if(mAccount.equals(mNewList.get(i).username)){
                                                                AccountEntity account = new AccountEntity();
                                                                account.username = mAccount;
                                                                account.password = password;
                                                                mNewList.set(i,account);
                                                                spf.setOldUser(GsonUtil.getGson().toJson(mNewList));
                                                                isHas = true;
                                                            }
                                                        }
                                                        if(!isHas){
                                                            AccountEntity account = new AccountEntity();
                                                            account.username = mAccount;
                                                            account.password = password;
                                                            mNewList.add(account);
                                                            spf.setOldUser(GsonUtil.getGson().toJson(mNewList));
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                                if (!isSuccess) {
                                                    ToastUtil.showShort(context, stateMsg);
                                                }
                                            }
                                        });


                                    }

                                }
                            }
                        }

                    }

                }
            }
        });


        // Has the same effect as iv_back.
        btn_account_register
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ((AccountActivity) getActivity()).changeFragment(AccountActivity.AccountRegister);
                    }
                });
    }

    /**
     * Counts down on a background thread and updates the button through a handler. The WeakHandler
     * is built while the Thread object is constructed, on the thread that calls startTask, not
     * inside run(); the button changes are delivered through that handler rather than done on the
     * counting thread.
     */
    private void startTask() {
        final Thread thread = new Thread() {
            WeakHandler handler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // msg.what is the seconds left, shown as e.g. "42s"; at 0 the "0s" text is
                    // replaced at once by the retry label, and the blue style and enabled state
                    // return.
                    btn_get_code.setText(msg.what + "s");
                    if (msg.what == 0) {
                        btn_get_code.setBackgroundResource(R.drawable.btn_fillet_blue);
                        btn_get_code.setEnabled(true);
                        btn_get_code.setTextColor(Color.WHITE);
                        btn_get_code.setText("重新获取");
                    }
                    // Returning false lets the Handler's own handleMessage run as well.
                    return false;
                }
            });

            @Override
            public void run() {
                // Sends 61 messages (60 down to 0) one second apart, so the button reopens about
                // 60 s after the first message. An interrupt is only printed and the loop goes on.
                for (int i = 60; i >= 0; i--) {
                    try {
                        handler.sendEmptyMessage(i);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        thread.start();
    }


    /**
     * Closes the host activity, which also removes this fragment.
     */
    private void finish() {
        getActivity().finish();
    }


}
