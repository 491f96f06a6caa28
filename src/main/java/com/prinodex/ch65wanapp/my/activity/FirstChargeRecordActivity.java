/*
 * Shows a paged list of records fetched from the server, with pull-to-refresh and load-more. The
 * swipe listeners set in initData act only while the adapter's listState is NONE; they set page
 * and the state, then call getNetData. getNetData fetches that page and replaces or extends
 * mRecordList. On each reply it puts the state back to NONE and stops both spinners, so listState
 * keeps swipes from starting a second request.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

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
import com.prinodex.ch65wanapp.my.adapter.FirstChargeRecordAdapter;
import com.prinodex.ch65wanapp.my.entity.FirstChargeRecordEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FirstChargeRecordActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    public ImageView iv_back;
    @ViewInject(R.id.sll_content)
    public SwipeToLoadLayout sll_content;
    @ViewInject(R.id.swipe_target)
    public RecyclerView swipe_target;
    @ViewInject(R.id.swipe_refresh_header)
    public RefreshHeadView swipe_refresh_header;
    @ViewInject(R.id.swipe_load_more_footer)
    public RefreshFootView swipe_load_more_footer;

    /**
     * Page sent with the next request. It is 1 at start and on refresh, is advanced before a
     * load-more, and is stepped back if that load-more fails.
     */
    int page = 1;
    /**
     * Holds every loaded page in order; the adapter is handed this same list after each successful
     * reply.
     */
    ArrayList<FirstChargeRecordEntity> mRecordList;
    FirstChargeRecordAdapter mFirstChargeRecordAdapter;
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_first_charge_record);
    }



    @Override
    protected void initData() {
        mRecordList = new ArrayList<>();
        swipe_target.setLayoutManager(new LinearLayoutManager(context));
        swipe_target.addItemDecoration(new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL));
        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while another pull or load-more is running is dropped, so it cannot
                // change page under that request.
                if (mFirstChargeRecordAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    page = 1;    //刷新从第一页开始
                    mFirstChargeRecordAdapter.listState = RecyclerAdapter.ListState.REFRESHING;
                    getNetData();
                }
            }
        });
        sll_content.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mFirstChargeRecordAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    page++;
                    mFirstChargeRecordAdapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }
            }
        });
        // The listeners read this adapter's listState. It is created here, before the first load
        // and before any swipe can happen.
        mFirstChargeRecordAdapter = new FirstChargeRecordAdapter();
        swipe_target.setAdapter(mFirstChargeRecordAdapter);
        // The first load asks for page 1 without setting listState.
        getNetData();
    }

    private void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        HttpApi.generalGet("http://www.gamebox.example/mtouch/65wansdk/myomcard.php", map, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (isSuccess) {
                    List<FirstChargeRecordEntity> list = GsonUtil.getList(data, FirstChargeRecordEntity.class);
                    // Only a load-more appends; a first load or a refresh clears first. With 10
                    // rows per page, two load-mores give 30 rows, and a refresh brings the count
                    // back to 10. A successful empty page adds nothing but leaves page advanced.
                    if (!mFirstChargeRecordAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                        mRecordList.clear();
                    }
                    mRecordList.addAll(list);
                    mFirstChargeRecordAdapter.setData(mRecordList);
                } else if (mFirstChargeRecordAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Reset on success and on failure alike, or the guards would block every later
                // swipe. Both spinners are stopped because either one may be showing.
                mFirstChargeRecordAdapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                // Only failures show a toast, using the message passed in.
                if (!isSuccess) {
                    ToastUtil.showShort(context, stateMsg);
                }
            }
        });
    }
    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
