/*
 * Shows a game's details and an action button whose label and behavior depend on the host
 * GameDetailActivity's focos. setEntity stores an entity and renders it at once, and initData
 * renders a stored entity if one is set when data setup runs. When focos is "12", the button
 * starts GameDownloadService with the game's url, name and icon and does not require login. For
 * any other value, the user must be logged in, and the button then opens the web screen with the
 * title and address.
 */
package com.prinodex.ch65wanapp.game.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.game.activity.GameDetailActivity;
import com.prinodex.ch65wanapp.game.entity.GameDetailEntity;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;
import com.prinodex.ch65wanapp.my.service.GameDownloadService;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 游戏详情页面
 */

public class GameDetailFragment extends PSFragment {

    @ViewInject(R.id.tv_detail_size) private TextView tv_detail_size;
    @ViewInject(R.id.tv_detail_system) private TextView tv_detail_system;
    @ViewInject(R.id.tv_detail_type) private TextView tv_detail_type;
    @ViewInject(R.id.tv_detail_version) private TextView tv_detail_version;
    @ViewInject(R.id.ll_image) private LinearLayout ll_image;
    @ViewInject(R.id.iv_img1) private ImageView iv_img1;
    @ViewInject(R.id.iv_img2) private ImageView iv_img2;
    @ViewInject(R.id.iv_img3) private ImageView iv_img3;
    @ViewInject(R.id.tv_instrut_detail) private TextView tv_instrut_detail;
    @ViewInject(R.id.btn_goto) private Button btn_goto;
    /**
     * Public and may be assigned directly; initData renders it only when it is non-null.
     */
    public GameDetailEntity entity;

    public GameDetailFragment() {
    }

    protected int getContentView() {
        return R.layout.fragment_game_detail;
    }

    @Override protected void initData() {
        GameDetailActivity activity = (GameDetailActivity) getActivity();
        if (entity != null) {
            setView(entity);
        }
    }

    public void setEntity(GameDetailEntity entity) {
        this.entity = entity;
        setView(entity);
    }

    /**
     * The four detail lines are built by string concatenation, so a null field appears as the text
     * "null" after its label, for example "版本：null".
     */
    public void setView(GameDetailEntity entity) {
        tv_detail_size.setText("大小：" + entity.filesize);
        tv_detail_system.setText("系统：" + entity.game_phone_type);
        tv_detail_type.setText("类型：" + entity.c_categoryname);
        tv_detail_version.setText("版本：" + entity.version);
        tv_instrut_detail.setText(entity.instrut);
        BitmapUtils.loadImage(entity.appimg1, iv_img1, null);
        BitmapUtils.loadImage(entity.appimg2, iv_img2, null);
        BitmapUtils.loadImage(entity.appimg3, iv_img3, null);
        // The strip is hidden when all three addresses are null or empty; each new view starts
        // with it shown.
        if (TextUtils.isEmpty(entity.appimg1) && TextUtils.isEmpty(entity.appimg2)
                && TextUtils.isEmpty(entity.appimg3)) {
            ll_image.setVisibility(View.GONE);
        }
    }

    protected void initWidget(View v) {
        // The host must be a GameDetailActivity; the click handler reads focos, anurl, title and
        // mico_img from it when tapped, while the label is chosen once here.
        final GameDetailActivity activity = (GameDetailActivity) getActivity();
        // "12" gets the download label; any other value, including null, gets the enter label.
        if (!"12".equals(activity.focos)) {
            btn_goto.setText("立即进入");
        } else {
            btn_goto.setText("立即下载");
        }
        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if ("12".equals(activity.focos)) {
                    if (activity.anurl != null) {
                        // Only url, gamename and img are filled in; the record's other fields keep
                        // their defaults when it goes to the service.
                        GameDownloadEntity downloadEntity = new GameDownloadEntity();
                        downloadEntity.url = activity.anurl;
                        downloadEntity.gamename = activity.title;
                        downloadEntity.img = activity.mico_img;
                        // The record is passed to GameDownloadService with the fragment's context;
                        // a null anurl means nothing is started.
                        GameDownloadService.intentService(context, downloadEntity);

                    }
                } else {
                    // Only the non-"12" path checks login, at tap time, and sends a user who is
                    // not logged in to the account screen.
                    if (!CHAppContext.getAppContext().isLogin) {
                        BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
                    } else {
                        if (activity.anurl != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", activity.title);
                            bundle.putString("url", activity.anurl);
                            // The web screen gets the "title" and "url" keys, the same keys the H5
                            // list passes.
                            BaseUIHelper.LaucherAcitivity(context, bundle, BaseUIHelper.WebActivity);
                        }
                    }
                }
            }
        });
    }
}
