/*
 * Lists the gift packages of one game, chosen by the gameid extra and titled with the gamename
 * extra. initData sets up a vertical list and calls getNetData, which fetches card.php for that
 * game. When the show_recharge extra is true, a first-recharge offer in the reply becomes one more
 * card at the end of the list. An empty or missing card list makes tv_null visible.
 */
package com.prinodex.ch65wanapp.packages.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.packages.adapter.PackageListAdapter;
import com.prinodex.ch65wanapp.packages.entity.PackageListEntity;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SingeGamePackagelActivity extends PSActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.rv_content)
    private RecyclerView rv_content;
    @ViewInject(R.id.tv_package_name)
    private TextView tv_package_name;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    private PackageListAdapter adapter;
    /**
     * Read from a boolean extra. A missing key reads as false, so callers that pass only gameid
     * and gamename, such as the package detail screen, get the plain list.
     */
    private boolean show_recharge;
    private String gameid;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_singel_game_package);
    }

    @Override
    protected void initData() {
        show_recharge = getIntent().getExtras().getBoolean("show_recharge");
        gameid = getIntent().getExtras().getString("gameid");
        adapter = new PackageListAdapter();
        rv_content.setAdapter(adapter);
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        rv_content.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));
        getNetData();
    }

    @Override
    protected void initWidget() {
        tv_package_name.setText(getIntent().getExtras().getString("gamename"));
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
            }
        });
    }

    public void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameid", gameid);
        HttpApi.generalGet("https://www.gamecenter.example/mtouch/gamesdk/card.php", map, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                // A failed request draws nothing, and onShowResultToast below is empty, so the
                // list simply stays blank.
                if (isSuccess) {
                    if (show_recharge) {
                        PackageListEntity res = GsonUtil.getData(data, PackageListEntity.class);
                        // the first-recharge offer is appended as an extra card entry
                        if (res.fmoney != null) {
                            // Card is an inner class, so it is created through the parsed response
                            // instance. The offer's fmoney value goes into first_code and its code
                            // into first_name, along with its icon and game title.
                            PackageListEntity.Card card = res.new Card();
                            card.first_code = res.fmoney.fmoney;
                            card.first_name = res.fmoney.code;
                            card.mico_img = res.fmoney.mico_img;
                            card.game_title = res.fmoney.game_title;
                            // The reply may carry the offer without any card list. Creating the
                            // list here still lets the offer appear.
                            if (res.card == null) {
                                res.card = new ArrayList<>();
                            }
                            res.card.add(card);
                        }
                        // With show_recharge on, an offer alone makes the list non-empty, so
                        // tv_null stays hidden.
                        if (res.card == null||res.card.size() == 0) {
                            tv_null.setVisibility(View.VISIBLE);
                        }

                        adapter.setData(res.card);
                    } else {
                        PackageListEntity res = GsonUtil.getData(data, PackageListEntity.class);
                        if (res.card == null || res.card.size() == 0) {
                            tv_null.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(res.card);
                    }
                }
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
            }
        });
    }
}
