/*
 * Builds the home screen: entry tiles that open other screens, a banner, a two-column recommended
 * grid and a hot-game ranking list, all filled from one index request. The response is parsed into
 * entity on a worker thread and bound on the main thread. An adapter callback fills that game's
 * downloadEntity from its own fields and hands it to GameDownloadService. Later download events
 * copy the event's entity back into every game with the same url and rebind both lists.
 */
package com.prinodex.ch65wanapp.main.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.layoutmanager.FullyGridLayoutManager;
import com.prinodex.ch65wanapp.base.layoutmanager.FullyLinearLayoutManager;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ThreadHandleUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.main.adapter.HomeHotAdapter;
import com.prinodex.ch65wanapp.main.adapter.HomeRecommendAdapter;
import com.prinodex.ch65wanapp.main.entity.HomeEntity;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;
import com.prinodex.ch65wanapp.my.service.GameDownloadService;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.lidroid.xutils.util.WeakHandler;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeFragment extends PSFragment {

    @ViewInject(R.id.ll_phone_game)
    private FrameLayout ll_phone_game;
    @ViewInject(R.id.ll_h5_game)
    private FrameLayout ll_h5_game;
    @ViewInject(R.id.ll_search)
    private LinearLayout ll_search;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.ll_invitation)
    private FrameLayout ll_invitation;
    @ViewInject(R.id.iv_ads)
    private ImageView iv_ads;
    @ViewInject(R.id.iv_top_download)
    private ImageView iv_top_download;
    @ViewInject(R.id.rv_recommend)
    private RecyclerView rv_recommend;
    @ViewInject(R.id.rv_ranking)
    private RecyclerView rv_ranking;
    private HomeHotAdapter hotAdapter;
    private HomeRecommendAdapter recommendAdapter;
    /**
     * Written by the parse worker and read on the main thread by binding, the banner click and the
     * download-event handler, hence volatile. It is null until the first successful load.
     */
    volatile HomeEntity entity;

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        hotAdapter = new HomeHotAdapter();
        recommendAdapter = new HomeRecommendAdapter();
        // Runs for an event from the hot list. It creates the download record on first use, copies
        // url, name and icon from the game each time, starts the service and redraws the list.
        hotAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback<HomeEntity.Hotgame>() {
            @Override
            public void execute(BaseAdapterEvent<HomeEntity.Hotgame> event) {
                HomeEntity.Hotgame hotGame = event.getData();
                if (hotGame.downloadEntity == null) {
                    hotGame.downloadEntity = new GameDownloadEntity();
                }
                hotGame.downloadEntity.url = hotGame.anurl;
                hotGame.downloadEntity.gamename = hotGame.title;
                hotGame.downloadEntity.img = hotGame.mico_img;
                GameDownloadService.intentService(context, hotGame.downloadEntity);
                hotAdapter.notifyDataSetChanged();
            }
        });
        // Same flow as the hot list callback, for the recommended grid.
        recommendAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback<HomeEntity.RecommendGame>() {
            @Override
            public void execute(BaseAdapterEvent<HomeEntity.RecommendGame> event) {
                HomeEntity.RecommendGame recommendGame = event.getData();
                if (recommendGame.downloadEntity == null) {
                    recommendGame.downloadEntity = new GameDownloadEntity();
                }
                recommendGame.downloadEntity.url = recommendGame.anurl;
                recommendGame.downloadEntity.gamename = recommendGame.title;
                recommendGame.downloadEntity.img = recommendGame.mico_img;
                GameDownloadService.intentService(context, recommendGame.downloadEntity);
                recommendAdapter.notifyDataSetChanged();
            }
        });
        rv_recommend.setAdapter(recommendAdapter);
        rv_recommend.setNestedScrollingEnabled(false);
        // Two columns, so recommendations show in pairs; e.g. four games fill two rows.
        rv_recommend.setLayoutManager(new FullyGridLayoutManager(context, 2));
        rv_ranking.setAdapter(hotAdapter);
        rv_ranking.setNestedScrollingEnabled(false);
        rv_ranking.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        rv_ranking.setLayoutManager(new FullyLinearLayoutManager(context));
        // Called after both adapters are attached, so the result binds straight into the visible
        // lists.
        getNetData();
    }

    /**
     * Each tile starts its screen through BaseUIHelper; only search passes a Bundle, which chooses
     * the game search type.
     */
    @Override
    protected void initWidget(View view) {
        ll_phone_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.MobileGameActivity);
            }
        });
        ll_h5_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.H5GameActivity);
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("SearchType", SearchActivity.GAME_TYPE);
                BaseUIHelper.LaucherAcitivity(context, bundle, BaseUIHelper.SearchActivity);
            }
        });
        iv_top_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.GameDownloadActivity);
            }
        });
        // The invitation tile opens nothing and only shows a short toast.
        ll_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(context,"该功能暂未开放");
            }
        });
    }

    /**
     * Fetches the index data with version set to 2. Failures only toast, and successes are parsed
     * off the main thread before binding.
     */
    private void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", "2");
        HttpApi.generalGet("http://www.gamesite.example/mtouch/gamesdk/app_index.php", map, new ResponseHandler() {
            @Override
            public void onShowResultToast(boolean isStatusForSuccess, String stateMsg) {
                // The server's message is shown only for a failed status; success stays silent.
                if (!isStatusForSuccess) {
                    ToastUtil.showShort(context, stateMsg);
                }
            }

            @Override
            public void onResultCallBack(boolean isStatusForSuccess, final String returnData, JSONObject allResult) {
                if (isStatusForSuccess) {
                    // Parsing runs off the main thread; the adapters and views are touched only in
                    // onMainThreadWork.
                    ThreadHandleUtil.execute(new ThreadHandleUtil.ThreadHandleCallback() {

                        @Override
                        public void onChildThreadWork() {
                            // Replaces entity as a whole, so the new items carry only what the
                            // response holds, not records attached to earlier items.
                            entity = GsonUtil.getData(returnData, HomeEntity.class);
                        }

                        @Override
                        public void onMainThreadWork() {
                            // Relies on entity having been set by onChildThreadWork, and expects
                            // hotgame, recommend_game and newsimg to be present in the response.
                            hotAdapter.setData(entity.hotgame);
                            recommendAdapter.setData(entity.recommend_game);
                            BitmapUtils.loadImage(entity.newsimg.bimg, iv_ads, null);
                            // The listener reads entity when tapped, so it follows the latest load
                            // rather than the one that set it.
                            iv_ads.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With no url, a banner tap does nothing; otherwise the title
                                    // and url open the WebActivity screen.
                                    if (entity.newsimg.url != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", entity.newsimg.title);
                                        bundle.putString("url", entity.newsimg.url);
                                        BaseUIHelper.LaucherAcitivity(context, bundle, BaseUIHelper.WebActivity);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles only downloading, finished and cancelled events and ignores all others. The event's
     * GameDownloadEntity is matched by url against each game's anurl.
     */
    @Override
    public void onEventMainThread(final BaseEvent event) {
        // download pause / start / continue events
        if (event.getAction() == BaseEvent.DOWNLOADING
                || event.getAction() == BaseEvent.DOWNLOAD_FINISH
                || event.getAction() == BaseEvent.DOWNLOAD_CANCEL) {
            Runnable runnable = new Runnable() {
                // Created inside the runnable, which is built on the main thread here, so message
                // 1 is handled there and rebinds both adapters from entity.
                WeakHandler handler = new WeakHandler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 1) {
                            hotAdapter.setData(entity.hotgame);
                            recommendAdapter.setData(entity.recommend_game);
                        }
                        return false;
                    }
                });

                @Override
                public void run() {
                    GameDownloadEntity downloadEntity = (GameDownloadEntity) event.getData();
                    // Before the first successful load, entity is null and the event is dropped,
                    // so games downloaded then are not marked until a later event.
                    if (entity != null) {
                        boolean isHave = false;
                        // There is no break: every hot entry with the same url gets the record,
                        // and the recommended list is checked too, since one game may appear in
                        // both.
                        for (int i = 0; i < entity.hotgame.size(); i++) {
                            // anurl must be non-null for each item, since equals is called on it.
                            if (entity.hotgame.get(i).anurl.equals(downloadEntity.url)) {
                                isHave = true;
                                entity.hotgame.get(i).downloadEntity = downloadEntity;
                            }
                        }
                        for (int i = 0; i < entity.recommend_game.size(); i++) {
                            if (entity.recommend_game.get(i).anurl.equals(downloadEntity.url)) {
                                isHave = true;
                                entity.recommend_game.get(i).downloadEntity = downloadEntity;
                            }
                        }
                        // The rebind happens only when some item matched; e.g. an event for a game
                        // not on the home screen causes no redraw.
                        if (isHave) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            };
            runnable.run();    // on the main thread, where the lists are replaced and bound
        }
    }
}
