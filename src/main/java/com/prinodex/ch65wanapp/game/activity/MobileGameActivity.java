/*
 * Lists phone games with the same paging scheme as the H5 list, using type "phone", and adds
 * download handling. When an item's download is triggered through the adapter callback, that
 * game's download entity is filled from its URL, title and icon and passed to GameDownloadService.
 * Download events arriving in onEventMainThread are matched back to games by comparing each game's
 * anurl with the event's url; the entity is stored on the game and the adapter is given the list
 * again. The game list is shared by the paging response, the click callback and the event handler.
 * The header icons open the download manager and the search screen.
 */
package com.prinodex.ch65wanapp.game.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.ui.RefreshFootView;
import com.prinodex.ch65wanapp.base.ui.RefreshHeadView;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.game.adapter.MobileGameAdapter;
import com.prinodex.ch65wanapp.main.entity.GameCenterEntity;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;
import com.prinodex.ch65wanapp.my.service.GameDownloadService;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.lidroid.xutils.util.WeakHandler;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MobileGameActivity extends PSActivity {

    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.iv_download_manager)
    private ImageView iv_download_manager;
    @ViewInject(R.id.swipe_target)
    private RecyclerView swipe_target;
    @ViewInject(R.id.sll_content)
    private SwipeToLoadLayout sll_content;
    @ViewInject(R.id.swipe_refresh_header)
    private RefreshHeadView swipe_refresh_header;
    @ViewInject(R.id.swipe_load_more_footer)
    private RefreshFootView swipe_load_more_footer;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    private MobileGameAdapter mGameAdapter;
    /**
     * Shared by the paging response, the download callback and the event scan. The adapter gets
     * this same list through setData.
     */
    List<GameCenterEntity.Game> mGameList;
    /**
     * Page number sent to the server, starting at 1. Refresh resets it, load-more increments it
     * first, and a failed load-more steps it back.
     */
    int page=1;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_mobile_game);
    }

    @Override
    protected void initData() {
        mGameList = new ArrayList<>();
        mGameAdapter=new MobileGameAdapter();
        swipe_target.setLayoutManager(new LinearLayoutManager(context));
        swipe_target.addItemDecoration(new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL));
        sll_content.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more start only when no other request from these listeners is
                // pending.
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
                    mGameAdapter.listState = RecyclerAdapter.ListState.LOADMOREING;
                    getNetData();
                }
            }
        });
        // The adapter passes the tapped game as the event's data, and it is cast to a game here.
        mGameAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                GameCenterEntity.Game item = (GameCenterEntity.Game) event.getData();
                // An existing download entity is reused, so state already attached by a download
                // event is kept. Only url, gamename and img are overwritten from the game.
                if (item.downloadEntity==null){
                    item.downloadEntity=new GameDownloadEntity();
                }
                item.downloadEntity.url=item.anurl;
                item.downloadEntity.gamename=item.title;
                item.downloadEntity.img=item.mico_img;
                // The service receives the filled entity. notifyDataSetChanged then redraws the
                // rows so the tapped item reflects its entity.
                GameDownloadService.intentService(context,item.downloadEntity);
                mGameAdapter.notifyDataSetChanged();
            }
        });
        swipe_target.setAdapter(mGameAdapter);
        getNetData();
    }

    private void getNetData() {
        Map<String,String> params = new HashMap<>();
        params.put("page",page+"");
        params.put("type","phone");
        HttpApi.generalGet("http://www.gamehub.example/mtouch/sdk/game.php", params, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (isSuccess){
                    GameCenterEntity entity=GsonUtil.getData(data, GameCenterEntity.class);
                    // Same replace-or-append rule as the H5 list. Appended pages keep earlier
                    // rows, and the event scan below searches all of them.
                    if (!mGameAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)){
                        mGameList.clear();
                    }
                    if (entity.game==null){
                        mGameList.clear();
                    }else {
                        mGameList.addAll(entity.game);
                    }
                    mGameAdapter.setData(mGameList);
                } else if (mGameAdapter.listState.equals(RecyclerAdapter.ListState.LOADMOREING)) {
                    page--;    // the failed page is asked for again by the next load-more
                }
                // Reset on every response; otherwise refresh and load-more would stay blocked.
                mGameAdapter.listState = RecyclerAdapter.ListState.NONE;
                sll_content.setRefreshing(false);
                sll_content.setLoadingMore(false);
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                if (!isSuccess){
                    ToastUtil.showShort(context,stateMsg);
                }
            }
        });
    }
    @Override
    public void onEventMainThread(final BaseEvent event) {
        // download events: attach the updated download state to the matching game
        if (event.getAction()==BaseEvent.DOWNLOADING || event.getAction()==BaseEvent.DOWNLOAD_FINISH || event.getAction()==BaseEvent.DOWNLOAD_CANCEL){
            // The Runnable is run directly, not posted, so the scan below happens synchronously in
            // this call. Only the adapter update goes through the handler as a message.
            Runnable runnable = new Runnable() {
                // The callback reacts only to what 1, which run sends when at least one game
                // matched.
                WeakHandler handler = new WeakHandler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what){
                            case 1:
                                mGameAdapter.setData(mGameList);
                                break;
                        }
                        return false;
                    }
                });
                @Override
                public void run() {
                    GameDownloadEntity entity = (GameDownloadEntity) event.getData();
                    boolean isHave=false;
                    // Every game whose anurl equals the event url receives the entity, not just
                    // the first. For example, two entries sharing one download URL both get it.
                    for (int i=0;i<mGameList.size();i++){
                        if (mGameList.get(i).anurl.equals(entity.url)){
                            isHave=true;
                            mGameList.get(i).downloadEntity=entity;
                        }
                    }
                    if (entity.statu==GameDownloadEntity.STATUS_NOT_DOWNLOAD){
                        Log.e("tag","essssssss");
                    }
                    // With no matching game, for instance after a refresh dropped it from the
                    // list, the adapter is not reset.
                    if (isHave){
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            runnable.run();    // on the main thread, where the list is cleared and refilled
        }
    }
    @Override
    protected void initWidget() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_download_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download manager screen with no extras.
                BaseUIHelper.LaucherAcitivity(context,null, BaseUIHelper.GameDownloadActivity);
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                // The search screen receives GAME_TYPE under the SearchType key as its only extra.
                b.putInt("SearchType", SearchActivity.GAME_TYPE);
                BaseUIHelper.LaucherAcitivity(context,b, BaseUIHelper.SearchActivity);
            }
        });
    }
}
