/*
 * Shows a paged list of messages with pull-to-refresh and load-more, and reloads from page 1 when
 * the adapter reports action 1. The swipe listeners act only while the adapter's listState is
 * NONE; they set page and the state, then call getNetData. getNetData fetches that page and
 * replaces or extends mMessageList. On each reply it puts the state back to NONE and stops both
 * spinners.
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
import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.ui.RefreshFootView;
import com.prinodex.ch65wanapp.base.ui.RefreshHeadView;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.my.adapter.MessageAdapter;
import com.prinodex.ch65wanapp.my.entity.MessageEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.sll_content)
    private SwipeToLoadLayout sll_content;
    @ViewInject(R.id.swipe_target)
    private RecyclerView swipe_target;
    @ViewInject(R.id.swipe_refresh_header)
    private RefreshHeadView swipe_refresh_header;
    @ViewInject(R.id.swipe_load_more_footer)
    private RefreshFootView swipe_load_more_footer;

    private MessageAdapter mMessageAdapter;
    /**
     * Page sent with the next request. Load-more advances it first, a refresh or action 1 resets
     * it to 1, and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Holds all loaded pages in order and is handed to the adapter after each successful reply.
     */
    private List<MessageEntity> mMessageList;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initData() {
        mMessageList = new ArrayList<>();
        mMessageAdapter = new MessageAdapter();
        swipe_target.setLayoutManager(new LinearLayoutManager(context));
        swipe_target.addItemDecoration(new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL));
        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made during another pull or load-more is dropped, so it cannot change
                // page under that request.
                if (mMessageAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    page = 1;    //刷新从第一页开始
                    mMessageAdapter.listState = RecyclerAdapter.ListState.REFRESHING;
                    getNetData();
                }
            }
        });

        sll_content.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mMessageAdapter.listState.equals(RecyclerAdapter.ListState.NONE)) {
                    // Advanced before the request: after pages 1 and 2 are shown, page is 2, so
                    // this asks for page 3.
                    page++;
                    mMessageAdapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }
            }
        });
        // Adapter action 1 (after a delete) reloads from the first page, as a refresh does; the
        // result replaces the list and load-more brings the rest.
        mMessageAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                // Other actions are ignored. This path leaves listState alone, so while the list
                // is idle the reply clears the list and refills it.
                if(event.getAction()== 1 ){
                   page = 1;
                   getNetData();
                }
            }
        });
        swipe_target.setAdapter(mMessageAdapter);
        // The first load asks for page 1 without setting listState.
        getNetData();
    }



    private void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        HttpApi.generalGet("http://www.gamebox.example//mtouch/65wansdk/messages.php", map, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (isSuccess) {
                    List<MessageEntity> list = GsonUtil.getList(data, MessageEntity.class);
                    // Only a load-more appends; other replies clear first. With 10 messages per
                    // page, two load-mores give 30 rows, and a refresh brings the count back to
                    // 10. A successful empty page adds nothing and leaves page advanced.
                    if (!mMessageAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                        mMessageList.clear();
                    }
                    mMessageList.addAll(list);
                    mMessageAdapter.setData(mMessageList);
                } else if (mMessageAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Reset after success or failure, or the guards would block every later swipe.
                // Either spinner may be running, so both are stopped.
                mMessageAdapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                // A toast appears only on failure, using the message passed in.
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
