/*
 * Shows a game name and lets a logged-in user claim a first-charge code. setData supplies the name
 * and the code; initWidget copies the name into the view once and reads the code when the button
 * is tapped. A user who is not logged in is sent to the account screen. Otherwise a GET request is
 * sent with the user name, getNewbie "true" and the code. A successful response is parsed into a
 * FirstChargeEntity and shown in a dialog with copy and close buttons; on failure the server's
 * message is shown as a toast.
 */
package com.prinodex.ch65wanapp.game.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.find.entity.FirstChargeEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 领取首充码页面
 */

public class GameDetailFmoneyFragment extends PSFragment {

    @ViewInject(R.id.iv_game) private ImageView iv_game;
    @ViewInject(R.id.tv_name) private TextView tv_name;
    @ViewInject(R.id.btn_goto) private Button btn_goto;

    /**
     * Both fields are set only through setData and stay null until it is called.
     */
    private String first_name;
    private String first_code;

    public GameDetailFmoneyFragment() {
    }

    protected int getContentView() {
        return R.layout.fragment_game_detail_fmoney;
    }

    /**
     * The second argument is stored as first_code and later sent as the "code" request parameter.
     */
    public void setData(String first_name, String fmoney) {
        this.first_name = first_name;
        this.first_code = fmoney;
    }

    @Override protected void initWidget(View v) {
        // The name is read only once, here, so a later setData call does not change the visible
        // name.
        tv_name.setText(first_name);
        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Login is checked at tap time; not being logged in stops the request before it is
                // built.
                if (!CHAppContext.getAppContext().isLogin) {
                    BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    // The request carries three parameters: the logged-in username, the fixed flag
                    // getNewbie "true", and the code given to setData.
                    map.put("user", CHAppContext.getAppContext().username);
                    map.put("getNewbie", "true");
                    map.put("code", first_code);
                    HttpApi.generalGet("https://portal.example//mtouch/gamesdk/omcard_ajax.php",
                            map, new ResponseHandler() {
                                @Override public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                    // Only failures produce a toast; a success is handled entirely
                                    // in onResultCallBack.
                                    if (!isSuccess) {
                                        ToastUtil.showShort(context, stateMsg);
                                    }
                                }

                                @Override
                                public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                    if (isSuccess) {
                                        // Parsed from the data part of the response; declared
                                        // final so the dialog's listeners can read cardon.
                                        final FirstChargeEntity entity = GsonUtil.getData(data, FirstChargeEntity.class);
                                        // Each successful response builds and shows a new Dialog
                                        // using the VagueDialog style and the dialog_get_package
                                        // layout.
                                        final Dialog dialog = new Dialog(context, R.style.VagueDialog);
                                        dialog.setContentView(R.layout.dialog_get_package);
                                        TextView tv_data = dialog.findViewById(R.id.tv_data);
                                        Button btn_copy = dialog.findViewById(R.id.btn_copy);
                                        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                                        btn_copy.setOnClickListener(new View.OnClickListener() {
                                            @Override public void onClick(View v) {
                                                ClipboardManager myClipboard;
                                                myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                // The clip's label is null; the clipboard receives
                                                // only the cardon text, the same string shown in
                                                // tv_data.
                                                ClipData myClip = ClipData.newPlainText(null, entity.cardon);
                                                myClipboard.setPrimaryClip(myClip);
                                                ToastUtil.showShort(context, "复制成功");
                                            }
                                        });
                                        tv_data.setText(entity.cardon);
                                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override public void onClick(View v) {
                                                // Closing only dismisses the dialog; the claimed
                                                // code is not stored anywhere else in this fragment.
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
