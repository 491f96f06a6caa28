/*
 * Shows the user's profile header and a menu of rows that open other screens. initData fetches
 * user details for the username held in CHAppContext. A successful response fills the avatar,
 * nickname and phone views, copies account fields into the shared CHAppContext, and posts a
 * GET_MY_INFO event carrying the same entity. The header, message and recharge rows check
 * CHAppContext.isLogin and open the account screen instead while the user is not logged in. Bus
 * events re-run the fetch after LOGIN or MODITY_INFO and reset the header on LOGOUT.
 */
package com.prinodex.ch65wanapp.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.main.entity.UserInfoEntity;
import com.prinodex.ch65wanapp.my.activity.MyInfoActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>功能：我的
 */
public class MyFragment extends PSFragment {

    /**
     * These views are bound by layout id through xUtils ViewInject; initWidget and the network
     * callback both use them, so they must be injected before either runs.
     */
    @ViewInject(R.id.fl_info)
    private FrameLayout fl_info;
    @ViewInject(R.id.ll_message)
    private LinearLayout ll_message;
    @ViewInject(R.id.ll_download_manager)
    private LinearLayout ll_download_manager;
    @ViewInject(R.id.ll_setting)
    private LinearLayout ll_setting;
    @ViewInject(R.id.ll_contact)
    private LinearLayout ll_contact;
    @ViewInject(R.id.ll_check_update)
    private LinearLayout ll_check_update;
    @ViewInject(R.id.ll_about)
    private LinearLayout ll_about;
    @ViewInject(R.id.ll_recharage)
    private LinearLayout ll_recharage;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_point_balance)
    private TextView tv_point_balance;

    /**
     * Its ids must match every ViewInject annotation above, or the bound fields stay null.
     */
    @Override
    protected int getContentView() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData() {
        getNetData();
    }

    /**
     * Requests the profile for the username stored in CHAppContext; the reply arrives later in the
     * ResponseHandler, and a failed request leaves the views and CHAppContext unchanged.
     */
    private void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", CHAppContext.getAppContext().username);
        HttpApi.generalGet("http://www.gameportal.example/mtouch/sdk/user.php", map, new ResponseHandler() {
            // Left empty, so this request shows no result toast on success or failure.
            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
            }

            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (isSuccess) {
                    // data is the payload string the handler passes in, parsed here into a
                    // UserInfoEntity.
                    UserInfoEntity userInfoEntity = GsonUtil.getData(data,
                            UserInfoEntity.class);
                    BitmapUtils.loadImage(userInfoEntity.avatar, iv_head,null);
                    // The nickname falls back to the username: with nickname "" and username
                    // "abc", the view shows "abc".
                    if (TextUtils.isEmpty(userInfoEntity.nickname)) {
                        tv_nickname.setText(userInfoEntity.username);
                    } else {
                        tv_nickname.setText(userInfoEntity.nickname);
                    }
                    // An empty telno leaves the phone view as it was, so a number from an earlier
                    // load stays until the LOGOUT branch clears it.
                    if (!TextUtils.isEmpty(userInfoEntity.telno)) {
                        tv_phone.setText(userInfoEntity.telno);
                    }
                    // Copies account fields into the app-wide CHAppContext; each successful load
                    // overwrites them.
                    CHAppContext.getAppContext().ucuid=userInfoEntity.ucuid;
                    CHAppContext.getAppContext().has_wx=userInfoEntity.has_wx;
                    CHAppContext.getAppContext().has_wb=userInfoEntity.has_wb;
                    CHAppContext.getAppContext().wxname=userInfoEntity.wxname;
                    CHAppContext.getAppContext().wbname=userInfoEntity.wbname;
                    CHAppContext.getAppContext().Menable=userInfoEntity.Menable;
                    CHAppContext.getAppContext().mobile=userInfoEntity.mobile;
                    // Share the loaded user info with other screens
                    EventBus.getDefault().post(new BaseEvent(BaseEvent.GET_MY_INFO, userInfoEntity));
                }
            }
        });
    }

    @Override
    protected void initWidget(View v) {
        // The header opens the account screen while CHAppContext.isLogin is false, and the user's
        // info screen otherwise.
        fl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CHAppContext.getAppContext().isLogin) {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
                } else {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.MyInfoActivity);
                }
            }
        });
        // Same login gate as the header: the message screen opens only for a logged-in user.
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CHAppContext.getAppContext().isLogin) {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
                } else {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.MessageActivity);
                }
            }
        });
        // The download manager, settings, contact and about rows open without any login check.
        ll_download_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.GameDownloadActivity);
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.SettingActivity);
            }
        });
        ll_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact page opens in the generic web screen, which gets its address under
                // the "url" key.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.gameportal.example/mtouch/sdk/contact_us.php");
                BaseUIHelper.LaucherAcitivity(context, bundle, BaseUIHelper.WebActivity);
            }
        });
        ll_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a version check; the callback handles only the no-update case, where it
                // shows a short toast.
                HttpApi.getNewVersion(context, new MyInfoActivity.NewVersionCallback() {
                    @Override
                    public void notNewVersion() {
                        ToastUtil.showShort(context,"没有更新");
                    }
                });
            }
        });
        ll_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.CustomerActivity);
            }
        });
       // Recharge records use the same login gate as the header.
       ll_recharage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CHAppContext.getAppContext().isLogin) {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
                } else {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.FirstChargeRecordActivity);
                }
            }
        });
    }

    /**
     * Bus events arrive on the main thread, so the view updates below run on the UI thread.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
        // Login and profile edits both refetch, so the header and CHAppContext show the new
        // account data.
        if (event.getAction() == BaseEvent.LOGIN) {
            getNetData();
        } else if (event.getAction() == BaseEvent.MODITY_INFO) {
            getNetData();
        } else if (event.getAction() == BaseEvent.LOGOUT) {
            // Reset the header to the logged-out state
            iv_head.setImageResource(R.drawable.ic_default_head);
            // Every header text is reset, and the nickname view shows the login prompt in place of
            // a name.
            tv_phone.setText("");
            tv_nickname.setText("点击登录");
            tv_point_balance.setText("");
        }
    }
}
