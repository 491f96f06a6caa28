/*
 * Shows one first-recharge voucher, named by the "first_name" extra, and lets the user claim it.
 * The back icon finishes the screen. The claim button sends a logged-out user to the account
 * screen. For a logged-in user it issues a GET with the username, getNewbie=true and the
 * "first_code" extra. A successful reply is parsed into a FirstChargeEntity, and its cardon is
 * shown in a dialog that can copy it to the clipboard. Both extras are written by
 * FirstRechargeAdapter's row click, so this screen expects to be launched from there.
 */
package com.prinodex.ch65wanapp.firstrecharge.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.find.entity.FirstChargeEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class FirstRechargeDetailActivity extends PSActivity {
    @ViewInject(R.id.btn_goto)
    private Button btn_goto;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_first_recharge_detail);
    }

    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The adapter builds this text as game title + credit + a fixed suffix. For example, title
        // "Foo" and credit "10" give "Foo10" followed by the suffix.
        tv_name.setText(getIntent().getExtras().getString("first_name"));
        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked on every tap rather than once at startup. A user who logs in
                // from the account screen and comes back can claim without reopening this screen.
                if (!CHAppContext.getAppContext().isLogin) {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
                } else {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("user", CHAppContext.getAppContext().username);
                    param.put("getNewbie", "true");
                    // The code is read again from the launching Intent on each tap. It equals
                    // FmoneyEntity.fmoney of the row that opened this screen.
                    param.put("code", getIntent().getExtras().getString("first_code"));
                    HttpApi.generalGet("https://www.portal.example//mtouch/portalsdk/omcard_ajax.php", param, new ResponseHandler() {
                        @Override
                        public void onShowResultToast(boolean isSuccess, String stateMsg) {
                            // Only failures produce a toast; on success the dialog below is the
                            // feedback.
                            if (!isSuccess) {
                                ToastUtil.showShort(context, stateMsg);
                            }
                        }

                        @Override
                        public void onResultCallBack(boolean isSuccess, String data,
                                                     JSONObject responseJSON) {
                            // Failures are ignored here because onShowResultToast already reported
                            // them.
                            if (isSuccess) {
                                final FirstChargeEntity entity =
                                        GsonUtil.getData(data, FirstChargeEntity.class);
                                // A new dialog is built for each successful reply, so repeated
                                // taps can stack several dialogs.
                                final Dialog dialog = new Dialog(context, R.style.VagueDialog);
                                dialog.setContentView(R.layout.dialog_get_package);
                                TextView tv_data = dialog.findViewById(R.id.tv_data);
                                Button btn_copy = dialog.findViewById(R.id.btn_copy);
                                Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                                // entity is captured as final, so the copy button always copies
                                // the same cardon that tv_data displays.
                                btn_copy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClipboardManager myClipboard = (ClipboardManager) context
                                                .getSystemService(context.CLIPBOARD_SERVICE);
                                        // The null label leaves the clip unlabeled; only the
                                        // cardon text goes to the clipboard.
                                        ClipData myClip = ClipData.newPlainText(null, entity
                                                .cardon);
                                        myClipboard.setPrimaryClip(myClip);
                                        ToastUtil.showShort(context, "复制成功");
                                    }
                                });
                                tv_data.setText(entity.cardon);
                                btn_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });

                }
            }
        });
    }
}
