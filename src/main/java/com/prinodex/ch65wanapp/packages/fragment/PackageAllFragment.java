/*
 * Lists every gift pack from card_all.php as PackageListEntity.Card rows in a refreshable,
 * pageable list. initData builds the list and the adapter, attaches the swipe listeners and makes
 * the first request, and getNetData then does all the loading. Refresh and load-more only start
 * when the adapter's listState is NONE. The callback returns listState to NONE and closes both
 * indicators whatever the result, which keeps the gestures and the page counter in step.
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
import com.prinodex.ch65wanapp.packages.adapter.PackageListAdapter;
import com.prinodex.ch65wanapp.packages.entity.PackageListEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼包总页面
 */

public class PackageAllFragment extends PSFragment{
    private PackageListAdapter adapter ;
   /**
    * Items shown by the adapter; cleared on refresh or the first load, and grown on load-more.
    */
   ArrayList<PackageListEntity.Card> mPackageList;

    @ViewInject(R.id.swipe_refresh_header)
    private RefreshHeadView swipe_refresh_header;

    @ViewInject(R.id.swipe_target)
    private RecyclerView swipe_target;

    @ViewInject(R.id.swipe_load_more_footer)
    private RefreshFootView swipe_load_more_footer;

    @ViewInject(R.id.sll_content)
    private SwipeToLoadLayout sll_content;
    /**
     * Page to request next. It is 1 when the fragment is created, and refresh resets it to 1.
     */
    int page = 1;
    @Override
    protected int getContentView() {
        return R.layout.fragment_package_all;
    }

    @Override
    protected void initData() {
        mPackageList = new ArrayList<>();
        adapter = new PackageListAdapter();
        swipe_target.setAdapter(adapter);
        swipe_target.setLayoutManager(new LinearLayoutManager(context));
        swipe_target.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));
        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only takes effect when no request is pending; otherwise the gesture is
                // dropped.
                if (adapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    page = 1;
                    adapter.listState = RecyclerAdapter.ListState.REFRESHING;
                    getNetData();
                }
            }
        });
        sll_content.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (adapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    // A failed request rolls the page counter back, so that page is asked for
                    // again next time.
                    page++;
                    adapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }

            }
        });
        getNetData();
    }

    /**
     * Sends the page number and applies the parsed cards according to listState. Worked case: page
     * is 1, a load-more raises it to 2, and its cards are appended. If that request fails, page
     * drops back to 1 and the list is unchanged.
     */
    public void getNetData(){
        HashMap<String,String> map = new HashMap<>();
        map.put("page",page + "");
        HttpApi.generalGet("http://www.gameportal.example/mtouch/gamesdk/card_all.php", map, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if(isSuccess){
                    List<PackageListEntity.Card> list = GsonUtil.getList(data, PackageListEntity.Card.class);
                    // This check must run before listState is reset below, because it decides
                    // between replacing and appending.
                    if (!adapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                        mPackageList.clear();
                    }
                    mPackageList.addAll(list);
                    adapter.setData(mPackageList);
                } else if (adapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Reset for both outcomes so that the next swipe gesture is accepted.
                adapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }

            // No toast is shown on failure for this list.
            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {

            }
        });
    }

}
