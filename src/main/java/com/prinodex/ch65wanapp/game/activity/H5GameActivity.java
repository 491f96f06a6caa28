/*
 * Lists H5 games page by page. Each request sends the current page and type "h5". The response
 * replaces the list on the initial load and on pull-to-refresh, and appends to it on load-more.
 * The adapter's listState works as a busy flag: refresh and load-more start only when it is NONE,
 * and every response, success or failure, resets it to NONE and stops both swipe indicators, so
 * the two gestures never overlap each other.
 */
package com.prinodex.ch65wanapp.game.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.ui.RefreshFootView;
import com.prinodex.ch65wanapp.base.ui.RefreshHeadView;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.game.adapter.H5GameAdapter;
import com.prinodex.ch65wanapp.main.entity.GameCenterEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class H5GameActivity extends PSActivity {
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.swipe_target)
    private RecyclerView swipe_target;
    @ViewInject(R.id.sll_content)
    private SwipeToLoadLayout sll_content;
    @ViewInject(R.id.swipe_refresh_header)
    private RefreshHeadView swipe_refresh_header;
    @ViewInject(R.id.swipe_load_more_footer)
    private RefreshFootView swipe_load_more_footer;
    private H5GameAdapter mGameAdapter;
    List<GameCenterEntity.Game> mGameList;
    /**
     * Page number sent to the server, starting at 1. Refresh resets it to 1, load-more increments
     * it before the request, and a failed load-more steps it back.
     */
    int page=1;
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_h5_game);
    }

    @Override
    protected void initData() {
        mGameList = new ArrayList<>();
        mGameAdapter=new H5GameAdapter();
        swipe_target.setLayoutManager(new LinearLayoutManager(context));
        swipe_target.addItemDecoration(new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL));
        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a refresh or load-more is pending, so page cannot change under a
                // running request.
                if (mGameAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    page = 1;
                    mGameAdapter.listState = RecyclerAdapter.ListState.REFRESHING;
                    getNetData();
                }
            }
        });
        sll_content.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mGameAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    page++;
                    // Set before the request so the response knows to append rather than replace.
                    mGameAdapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }
            }
        });
        swipe_target.setAdapter(mGameAdapter);
        // Loads the first page. This call does not touch listState.
        getNetData();
    }
    private void getNetData() {
        Map<String,String> params = new HashMap<>();
        params.put("page",page+"");
        params.put("type","h5");
        HttpApi.generalGet("http://www.gamehub.example/mtouch/sdk/game.php", params, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (isSuccess){
                    GameCenterEntity entity=GsonUtil.getData(data, GameCenterEntity.class);
                    // Any state except LOADMOREING replaces the list. With 20 games shown, a
                    // refresh returning 10 leaves 10, while a load-more returning 10 leaves 30.
                    if (!mGameAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)){
                        mGameList.clear();
                    }
                    // A missing game array leaves the list empty, in load-more mode as well.
                    if (entity.game==null){
                        mGameList.clear();
                    }else {
                        mGameList.addAll(entity.game);
                    }
                    // The adapter receives the same list object each time, not a copy made here.
                    mGameAdapter.setData(mGameList);
                } else if (mGameAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Reset on success and on failure alike. Leaving it set would block every later
                // refresh and load-more.
                mGameAdapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                // Only failures are toasted, using the stateMsg handed to this callback.
                if (!isSuccess){
                    ToastUtil.showShort(context,stateMsg);
                }
            }
        });
    }
    @Override
    protected void initWidget() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
