/*
 * Hosts the login, account-registration and phone-registration screens in one container,
 * fl_content, and swaps between them. initData builds one instance of each fragment and shows
 * login. changeFragment then replaces the container's content with the fragment chosen by a type
 * code. onActivityResult hands every result on to UMShareAPI.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.my.fragment.AccountRegisterFragment;
import com.prinodex.ch65wanapp.my.fragment.LoginFragment;
import com.prinodex.ch65wanapp.my.fragment.PhoneRegisterFragment;
import com.umeng.socialize.UMShareAPI;

public class AccountActivity extends PSActivity {
    /**
     * Type codes accepted by changeFragment; any other value commits an empty transaction and
     * leaves the screen as it is.
     */
    public static final int LOGIN = 1;
    public static final int AccountRegister = 2;
    public static final int PhoneRegister = 3;

    FragmentManager fm;
    LoginFragment loginFragment;
    AccountRegisterFragment accountRegisterFragment;
    PhoneRegisterFragment phoneRegisterFragment;
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_account);
    }

    @Override
    protected void initData() {
        fm = getSupportFragmentManager();
        // Each fragment is created once here and reused, so switching away and back shows the same
        // instance. changeFragment needs fm and these fields set first.
        loginFragment = new LoginFragment();
        phoneRegisterFragment = new PhoneRegisterFragment();
        accountRegisterFragment = new AccountRegisterFragment();
        // Opens on the login screen.
        changeFragment(LOGIN);
    }



    public void changeFragment(int type){
        FragmentTransaction ft = fm.beginTransaction();
        switch (type){
            case LOGIN:
                ft.replace(R.id.fl_content,loginFragment);
                break;
            case AccountRegister:
                ft.replace(R.id.fl_content,accountRegisterFragment);
                break;
            case PhoneRegister:
                ft.replace(R.id.fl_content,phoneRegisterFragment);
                break;
        }
        // Commits even after the activity state has been saved, where a plain commit would throw.
        // A switch made then may be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    //    登陆后回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the same result goes to UMShareAPI so that flows it started can
        // finish.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }




}
