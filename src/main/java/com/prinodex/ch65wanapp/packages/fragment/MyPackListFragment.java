/*
 * Shows the user's own gift-pack list in a pull-to-refresh, load-more list fed by the mycard.php
 * endpoint. initData wires the RecyclerView and the swipe listeners and fires the first request,
 * and every later request goes through getNetData, which reads the shared page counter. The
 * adapter's listState acts as a single busy flag: a gesture only starts a request when it is NONE.
 * The response callback sets it back to NONE and stops both the refresh and the load-more
 * indicators, whether the request succeeded or failed.
 */
package com.prinodex.ch65wanapp.packages.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.ui.RefreshFootView;
import com.prinodex.ch65wanapp.base.ui.RefreshHeadView;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.packages.adapter.MyPackageListAdapter;
import com.prinodex.ch65wanapp.packages.entity.MyPackageListEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的礼包列表
 */

public class MyPackListFragment extends PSFragment {

    @ViewInject(R.id.swipe_refresh_header)
    private RefreshHeadView swipe_refresh_header;

    @ViewInject(R.id.swipe_target)
    private RecyclerView swipe_target;

    @ViewInject(R.id.swipe_load_more_footer)
    private RefreshFootView swipe_load_more_footer;

    @ViewInject(R.id.sll_content)
    private SwipeToLoadLayout sll_content;

    /**
     * Backing list handed to the adapter; it is replaced on a first-page load and appended to on
     * load-more.
     */
    private List<MyPackageListEntity> mMyPackageList;
    //我的礼包列表适配器
    private MyPackageListAdapter mMyPackageListAdapter;
    //当前请求网络数据的页数
    private int page ;

    @Override
    protected int getContentView() {
        return R.layout.fragment_my_pack_list;
    }

    @Override
    protected void initData() {
        // Paging starts at 1, and refresh sets it back to 1 before asking again.
        page = 1;
        mMyPackageList = new ArrayList<>();
        mMyPackageListAdapter = new MyPackageListAdapter();
        swipe_target.setLayoutManager(new LinearLayoutManager(context));
        swipe_target.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // Pull-down refresh does nothing unless listState is NONE, which keeps a second request
        // from starting while one is still pending.
        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mMyPackageListAdapter.listState.equals(RecyclerAdapter.ListState.NONE)){
                    page = 1;
                    mMyPackageListAdapter.listState = RecyclerAdapter.ListState.REFRESHING;
                    getNetData();
                }
            }
        });
        sll_content.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(mMyPackageListAdapter.listState.equals(RecyclerAdapter.ListState.NONE)){
                    // The page is raised before the request and lowered again when the request
                    // fails, so the next load-more asks for the same page.
                    page++;
                    mMyPackageListAdapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }

            }
        });
        swipe_target.setAdapter(mMyPackageListAdapter);
        // First load of page 1, made without changing listState.
        getNetData();
    }

    /**
     * Requests the current page and merges the result according to listState. For example, after
     * two successful load-mores page is 3 and the third page's items are appended, while a refresh
     * resets page to 1 and its result replaces the list.
     */
    private void getNetData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("page",page+"");
        HttpApi.generalGet("http://www.gameportal.example//mtouch/gamesdk/mycard.php", map, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if(isSuccess){
                    List<MyPackageListEntity> list = GsonUtil.getList(data, MyPackageListEntity.class);
                    // Only a load-more keeps the existing items; the initial load and a refresh
                    // start again from an empty list.
                    if (!mMyPackageListAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                        mMyPackageList.clear();
                    }
                    mMyPackageList.addAll(list);
                    mMyPackageListAdapter.setData(mMyPackageList);
                } else if (mMyPackageListAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Runs for success and failure alike and releases the busy flag; a failed refresh
                // leaves page at 1 and the old items on screen.
                mMyPackageListAdapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }

            // Failure messages are not shown to the user on this screen.
            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {

            }
        });
    }
}
