/*
 * Shows the games that have gift packs in a two-column grid, loaded page by page from cardlist.php
 * with a version parameter of 2. initData sets up the grid, the adapter and the swipe listeners,
 * then loads the first page. getNetData serves the first load, refresh and load-more alike. The
 * adapter's listState guards against overlapping requests and is set back to NONE in every
 * response, and a failed request shows the server's message as a short toast.
 */
package com.prinodex.ch65wanapp.packages.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.RefreshFootView;
import com.prinodex.ch65wanapp.base.ui.RefreshHeadView;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.packages.adapter.PackageGameListAdapter;
import com.prinodex.ch65wanapp.packages.entity.PackageGameListEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼包分类页面
 */

public class PackageClassifyFragment extends PSFragment {
    /**
     * Next page to fetch. It begins at 1, is reset to 1 by refresh and is raised by load-more.
     */
    int page = 1;
    /**
     * Shared list given to the adapter on each successful response.
     */
    ArrayList<PackageGameListEntity> mPackageGameList;
    PackageGameListAdapter mPackageAdapter ;

    @ViewInject(R.id.swipe_refresh_header)
    private RefreshHeadView swipe_refresh_header;

    @ViewInject(R.id.swipe_target)
    private RecyclerView swipe_target;

    @ViewInject(R.id.swipe_load_more_footer)
    private RefreshFootView swipe_load_more_footer;

    @ViewInject(R.id.sll_content)
    private SwipeToLoadLayout sll_content;
    @Override
    protected int getContentView() {
        return R.layout.fragment_package_classify;
    }

    @Override
    protected void initData() {
        mPackageGameList = new ArrayList<>();
        mPackageAdapter = new PackageGameListAdapter();
        swipe_target.setAdapter(mPackageAdapter);
        // Two columns, so items fill left to right and a page of 10 items forms 5 rows.
        swipe_target.setLayoutManager(new GridLayoutManager(context,2));
        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while a refresh or load-more is still waiting for its response.
                if (mPackageAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    page = 1;
                    mPackageAdapter.listState = RecyclerAdapter.ListState.REFRESHING;
                    getNetData();
                }
            }
        });
        sll_content.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mPackageAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    // The counter is raised before the call and undone on failure, so a failed
                    // load-more asks for the same page again.
                    page++;
                    mPackageAdapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }

            }
        });
        getNetData();
    }

    /**
     * Builds the query from page and the fixed version value, then replaces the list on a first
     * load or refresh and appends on load-more. For example, a load-more from page 1 asks for page
     * 2 and adds its items after those of the first page.
     */
    public void getNetData(){
        HashMap<String,String> map = new HashMap<>();
        map.put("page",page+"");
        map.put("version","2");
        HttpApi.generalGet("http://www.gameportal.example/mtouch/gamesdk/cardlist.php", map, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if(isSuccess){
                    List<PackageGameListEntity> list = GsonUtil.getList(data, PackageGameListEntity.class);
                    // Decided from listState before it is reset, so a refresh drops the old items
                    // and a load-more keeps them.
                    if (!mPackageAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                        mPackageGameList.clear();
                    }
                    mPackageGameList.addAll(list);
                    mPackageAdapter.setData(mPackageGameList);
                } else if (mPackageAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Set back for success and failure alike; if it stayed busy, every later gesture
                // would be ignored.
                mPackageAdapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                // Only failures produce a toast, using the status message passed in by the
                // handler.
                if (! isSuccess) {
                    ToastUtil.showShort(context, stateMsg);
                }
            }
        });
    }
}
