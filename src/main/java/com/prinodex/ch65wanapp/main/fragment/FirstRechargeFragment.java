/*
 * Shows a paged list of first-recharge entries fetched from a card endpoint, with pull-to-refresh
 * and load-more. Each gesture acts only when the adapter's listState is NONE; it sets page and
 * listState, then calls getNetData. The response callback either replaces or appends to
 * mFmoneyList and hands it to the adapter. It then puts listState back to NONE and stops both
 * swipe indicators, so a gesture is ignored while a gesture-started load is running.
 */
package com.prinodex.ch65wanapp.main.fragment;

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
import com.prinodex.ch65wanapp.firstrecharge.adapter.FirstRechargeAdapter;
import com.prinodex.ch65wanapp.firstrecharge.entity.FmoneyEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FirstRechargeFragment extends PSFragment {
    @ViewInject(R.id.swipe_refresh_header)
    private RefreshHeadView swipe_refresh_header;
    @ViewInject(R.id.swipe_load_more_footer)
    private RefreshFootView swipe_load_more_footer;
    @ViewInject(R.id.swipe_target)
    private RecyclerView swipe_target;
    @ViewInject(R.id.sll_content)
    private SwipeToLoadLayout sll_content;
    private FirstRechargeAdapter adapter;
    /**
     * 1-based page number sent with each request; refresh resets it to 1, and load-more raises it
     * before the call.
     */
    int page = 1;
    /**
     * Rows accumulated across pages; the adapter receives this same list on every successful
     * response.
     */
    ArrayList<FmoneyEntity> mFmoneyList;

    @Override
    protected int getContentView() {
        return R.layout.fragment_first_recharge;
    }

    @Override
    protected void initData() {
        // The list and adapter must exist before the listeners and the first getNetData, because
        // the callback uses both.
        mFmoneyList = new ArrayList<>();
        adapter = new FirstRechargeAdapter();
        swipe_target.setAdapter(adapter);
        swipe_target.setLayoutManager(new LinearLayoutManager(context));
        swipe_target.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));

        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored unless idle, so a refresh cannot start while a load-more is pending and
                // reset its page.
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
                    // The page moves first, e.g. from 2 to 3, so the request asks for the next
                    // page; the failure path steps it back to 2.
                    page++;
                    adapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }
            }
        });
        // The first load leaves listState unchanged; with any state other than LOADMOREING, its
        // result replaces the list.
        getNetData();
    }

    public void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("is_fmoney", "1");
        HttpApi.generalGet("http://www.gamesite.example/mtouch/gamesdk/card_all.php", map, new ResponseHandler() {
            // Nothing is shown on failure here; a failed load just ends the gesture.
            @Override
            public void onShowResultToast(boolean isStatusForSuccess, String stateMsg) {

            }

            @Override
            public void onResultCallBack(boolean isStatusForSuccess, String returnData, JSONObject allResult) {
                if (isStatusForSuccess) {
                    List<FmoneyEntity> list = GsonUtil.getList(returnData, FmoneyEntity.class);
                    // Only a load-more keeps earlier pages; a refresh or the first load clears
                    // them, so page 1 replaces stale rows.
                    if (!adapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                        mFmoneyList.clear();
                    }
                    mFmoneyList.addAll(list);
                    adapter.setData(mFmoneyList);
                } else if (adapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Reset on success and failure alike, with both indicators stopped, so the next
                // gesture is accepted.
                adapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }
        });
    }
}
