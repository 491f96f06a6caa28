/*
 * Shows one gift package for a game and lets the user claim its code or view a code already held.
 * initData fills the header from intent extras and starts getNetData, which loads the period,
 * content, usage text and a grid of related cards from card_info.php. Tapping ll_goto compares
 * Etime with the clock. An expired package only shows a toast. A held cardnum opens the copy
 * dialog at once. Otherwise getPackage requests a code from card_functions.php, or sends a
 * logged-out user to the account screen. A claimed code is stored in cardnum, which the click
 * handler and the response callback share.
 */
package com.prinodex.ch65wanapp.packages.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.packages.adapter.PackageLikeAdapter;
import com.prinodex.ch65wanapp.packages.entity.PackageInfoEntity;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoActivity extends PSActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.ll_goto)
    private View ll_goto;
    @ViewInject(R.id.iv_game)
    private ImageView iv_game;
    @ViewInject(R.id.rb_score)
    private RatingBar rb_score;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_package_name)
    private TextView tv_package_name;
    @ViewInject(R.id.tv_get)
    private TextView tv_get;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_package_content)
    private TextView tv_package_content;
    @ViewInject(R.id.tv_package_use_method)
    private TextView tv_package_use_method;
    @ViewInject(R.id.rv_content)
    private RecyclerView rv_content;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;

    PackageLikeAdapter adapter;
    /**
     * Copied from the intent extras in initData. cardnum is also overwritten when getPackage
     * succeeds.
     */
    String name;
    /**
     * Expiry time in seconds. The ll_goto handler parses it as a long and multiplies it by 1000 to
     * compare it with the millisecond clock.
     */
    String Etime;
    /**
     * When not null, the user already holds a code, so initWidget picks the view label and ll_goto
     * opens the dialog without contacting the server.
     */
    String cardnum;
    String sid;
    String package_id;
    String gameid;
    String star;
    String gamename;


    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_package_detail);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        String img = bundle.getString("img");
        package_id = bundle.getString("package_id");
        cardnum = bundle.getString("cardnum");
        gameid = bundle.getString("gameid");
        Etime = bundle.getString("Etime");
        sid = bundle.getString("sid");
        gamename = bundle.getString("gamename");
        star = bundle.getString("star");
        name = bundle.getString("name");

        adapter = new PackageLikeAdapter();
        rv_content.setAdapter(adapter);
        // A four-column grid for the related cards that getNetData fills later.
        rv_content.setLayoutManager(new GridLayoutManager(context, 4));

        BitmapUtils.loadImage(img, iv_game, null);
        // A missing star throws NullPointerException and non-numeric text throws
        // NumberFormatException. The catch leaves the bar at its layout value, so the rest of the
        // header still loads.
        try {
            rb_score.setRating(Float.parseFloat(star));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_name.setText(gamename + name);
        tv_package_name.setText(name);
        // Runs last, so the header already shows the extras while the request is in flight. Its
        // callback uses the adapter and views set up above.
        getNetData();
    }

    @Override
    protected void initWidget() {

        // Chosen from cardnum as initData left it, so a code passed in by the caller gives the
        // view label from the start.
        if (cardnum != null) {
            tv_get.setText("查看");
        } else {
            tv_get.setText("立即领取");
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("SearchType", SearchActivity.PACKAGE_TYPE);
                BaseUIHelper.LaucherAcitivity(context, b, BaseUIHelper.SearchActivity);
                // Unlike the package tab screen, this screen also closes itself after opening
                // search, so going back from search skips this screen.
                finish();
            }
        });

        ll_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // milliseconds left until the package expires
                long remaining = 0;
                // If Etime is null or not a number, the parse throws and remaining stays 0, which
                // the check below treats as expired. Otherwise remaining is Etime × 1000 minus the
                // current millisecond clock.
                try {
                     remaining = Long.parseLong(Etime) * 1000 - System.currentTimeMillis();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Only a strictly positive remainder counts as valid. Exactly zero, a past time
                // and an unparsable Etime all lead to the expired toast.
                if (remaining > 0) {
                    if (cardnum != null) {
                        // Takes a snapshot of the code at tap time, so the copy button uses this
                        // value even if cardnum changes later.
                        final String card = cardnum;

                        // A new dialog is built from dialog_get_package on each tap. getPackage
                        // repeats the same layout and wiring for a newly claimed code.
                        final Dialog dialog = new Dialog(context, R.style.VagueDialog);
                        dialog.setContentView(R.layout.dialog_get_package);
                        TextView tv_data = dialog.findViewById(R.id.tv_data);
                        Button btn_copy = dialog.findViewById(R.id.btn_copy);
                        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

                        btn_copy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                                // The label is null, so only the code text goes to the clipboard.
                                ClipData myClip = ClipData.newPlainText(null, card);
                                myClipboard.setPrimaryClip(myClip);
                                ToastUtil.showShort(context, "复制成功");
                            }
                        });

                        tv_data.setText(card);
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        // No code is held and the package has not expired, so a claim is
                        // attempted. getPackage handles the logged-out case itself.
                        getPackage();
                    }
                } else {
                    ToastUtil.showShort(context, "此礼包已过期");
                }
            }
        });

        // Opens the package list for this game, passing the gameid and gamename extras that
        // SingeGamePackagelActivity reads.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("gameid", gameid);
                b.putString("gamename", gamename);
                BaseUIHelper.LaucherAcitivity(context, b, BaseUIHelper.SingeGamePackagelActivity);
            }
        });

    }

    /**
     * A logged-out user is sent to the account screen and nothing is requested, so the user must
     * tap again after logging in. Otherwise sid, gameid and package_id (sent as cardproperty) go
     * to card_functions.php with getNewbieCard set to "true".
     */
    private void getPackage() {
        if (!CHAppContext.getAppContext().isLogin) {
            BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("sid", sid);
            map.put("gameid", gameid);
            map.put("cardproperty", package_id);
            map.put("getNewbieCard", "true");
            HttpApi.generalGet("https://www.gamecenter.example/games/card_functions.php", map,
                    new ResponseHandler() {

                        // Empty, so the only feedback for this request is the dialog or toast in
                        // onResultCallBack below.
                        @Override
                        public void onShowResultToast(boolean isSuccess, String stateMsg) {
                        }

                        @Override
                        public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                            if (isSuccess) {
                                try {
                                    // Kept in cardnum, so tapping again on this screen shows this
                                    // code rather than asking the server for a new one.
                                    final String card = response.getString("card");
                                    cardnum = card;
                                    final Dialog dialog = new Dialog(context, R.style.VagueDialog);
                                    dialog.setContentView(R.layout.dialog_get_package);
                                    TextView tv_data = dialog.findViewById(R.id.tv_data);
                                    Button btn_copy = dialog.findViewById(R.id.btn_copy);
                                    Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

                                    btn_copy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClipboardManager myClipboard = (ClipboardManager) getSystemService(
                                                    CLIPBOARD_SERVICE);
                                            ClipData myClip = ClipData.newPlainText(null, card);
                                            myClipboard.setPrimaryClip(myClip);
                                            ToastUtil.showShort(context, "复制成功");
                                        }
                                    });

                                    tv_data.setText(card);
                                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On failure, the server's message is read from the same card
                                // field and shown as a toast. If that field is missing, nothing is
                                // shown.
                                try {
                                    String message = response.getString("card");
                                    ToastUtil.showShort(context, message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the package details by codeid and gameid with version "2". onShowResultToast shows a
     * toast only when the request fails. On success, data is parsed into PackageInfoEntity.
     */
    public void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("codeid", package_id);
        map.put("gameid", gameid);
        map.put("version", "2");
        HttpApi.generalGet("https://www.gamecenter.example/mtouch/gamesdk/card_info.php", map, new ResponseHandler() {
            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                if (!isSuccess) {
                    ToastUtil.showShort(context, stateMsg);
                }
            }

            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (isSuccess) {

                    PackageInfoEntity entity = GsonUtil.getData(data, PackageInfoEntity.class);
                    adapter.setData(entity.card);

                    // Shows the server's start and end values joined by a hyphen, as sent. The
                    // expiry check in ll_goto uses the Etime extra, not this entity value.
                    tv_time.setText(entity.Stime + "-" + entity.Etime);
                    tv_package_content.setText(entity.instrut);
                    tv_package_use_method.setText(entity.caduse);
                }
            }
        });
    }

}
