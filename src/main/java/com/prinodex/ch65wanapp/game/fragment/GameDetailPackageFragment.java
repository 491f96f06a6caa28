/*
 * Lists the gift packages for the game shown by the host GameDetailActivity. initData creates the
 * adapter, the linear layout and the divider, then calls getNetData. getNetData requests the
 * packages for the activity's gameid and passes the parsed card list to the adapter. A missing or
 * empty list makes the tv_null placeholder visible. Neither response handler reports failures, so
 * a failed request leaves the list blank without any message.
 */
package com.prinodex.ch65wanapp.game.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.game.activity.GameDetailActivity;
import com.prinodex.ch65wanapp.packages.adapter.PackageListAdapter;
import com.prinodex.ch65wanapp.packages.entity.PackageListEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游戏礼包页面
 */

public class GameDetailPackageFragment extends PSFragment {

    @ViewInject(R.id.rv_content)
    private RecyclerView rv_content;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;
    private PackageListAdapter adapter;

    public GameDetailPackageFragment() {
    }

    protected int getContentView() {
        return R.layout.fragment_game_detail_package;
    }

    protected void initData() {
        adapter = new PackageListAdapter();
        rv_content.setAdapter(adapter);
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        rv_content.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));
        // The request starts only after the adapter is attached, so the response callback always
        // has an adapter to fill.
        getNetData();
    }

    public void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        // The gameid is read from the host when the request is made; the host must be a
        // GameDetailActivity.
        map.put("gameid", ((GameDetailActivity) getActivity()).gameid);
        HttpApi.generalGet("http://portal.example/mtouch/gamesdk/card.php",
                map, new ResponseHandler() {
                    @Override
                    public void onShowResultToast(boolean isSuccess, String stateMsg) {
                    }

                    @Override
                    public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                        if (isSuccess) {
                            PackageListEntity entity = GsonUtil.getData(data, PackageListEntity.class);
                            // tv_null is only ever made visible here; the adapter still receives
                            // the card list, even when it is null or empty.
                            if (entity.card == null || entity.card.size() == 0) {
                                tv_null.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(entity.card);
                        }
                    }
                });
    }
}
