/*
 * Shows search results for a keyword in two tabs, games and gift packages, and starts game
 * downloads from the listed items. One server response fills five adapters: the main list, wrapped
 * with a footer, shows the `game` list under either tab, while the footer carries a
 * hot-recommendation grid and, for games only, a server list. Switching tabs only rebinds adapters
 * to the cached response without sending a new request. Download events from the bus are matched
 * to items by URL and trigger a refresh. Each successful search appends its keyword to the JSON
 * history that the start screen reads.
 */
package com.prinodex.ch65wanapp.search.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;
import com.prinodex.ch65wanapp.my.service.GameDownloadService;
import com.prinodex.ch65wanapp.search.adapter.SearchGameAdapter;
import com.prinodex.ch65wanapp.search.adapter.SearchHotGameAdapter;
import com.prinodex.ch65wanapp.search.adapter.SearchHotPackageAdapter;
import com.prinodex.ch65wanapp.search.adapter.SearchPackageAdapter;
import com.prinodex.ch65wanapp.search.adapter.SearchServerGameAdapter;
import com.prinodex.ch65wanapp.search.entity.SearchResultEntity;
import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.lidroid.xutils.util.WeakHandler;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView       iv_back;
    @ViewInject(R.id.iv_search)
    private ImageView       iv_search;
    @ViewInject(R.id.et_search)
    private EditText        et_search;
    @ViewInject(R.id.fl_game)
    private FrameLayout     fl_game;
    @ViewInject(R.id.fl_package)
    private FrameLayout     fl_package;
    @ViewInject(R.id.tv_game)
    private TextView        tv_game;
    @ViewInject(R.id.v_game)
    private View            v_game;
    @ViewInject(R.id.v_package)
    private View            v_package;
    @ViewInject(R.id.tv_package)
    private TextView        tv_package;
    @ViewInject(R.id.rv_result)
    private RecyclerView    rv_result;
    /**
     * Inflated once in initData and reused as the footer of every wrapper adapter that
     * changeSearchType builds. It holds the hot grid, the server list and their two labels.
     */
    private View            footview;
    private RecyclerView    rv_hot;
    private RecyclerView    rv_today_open;
    private TextView        tv_hot, tv_server;

    /**
     * Rebuilt on every tab change around that tab's result adapter.
     */
    SmartRecyclerAdapter     smartRecyclerAdapter;

    private SearchGameAdapter mSearchGameAdapter;
    private SearchHotGameAdapter mSearchHotGameAdapter;
    private SearchServerGameAdapter mSearchServerGameAdapter;
    private SearchPackageAdapter mSearchPackageAdapter;
    private SearchHotPackageAdapter mSearchHotPackageAdapter;
    /**
     * Last successfully parsed response, or null before one arrives. Tab switching and download
     * events both read it.
     */
    private SearchResultEntity entity;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_search_result);
    }

    @Override
    protected void initData() {
        // Both values come from the bundle that SearchActivity.searchKeyword builds.
        String keyword = getIntent().getExtras().getString("keyword");
        int type = getIntent().getExtras().getInt("SearchType");

        mSearchGameAdapter   = new SearchGameAdapter();
        mSearchPackageAdapter = new SearchPackageAdapter();
        mSearchHotGameAdapter = new SearchHotGameAdapter();
        mSearchHotPackageAdapter = new SearchHotPackageAdapter();
        mSearchServerGameAdapter = new SearchServerGameAdapter();

        // Here the event data is the clicked Game item itself, not a position. Its download entity
        // is created on first use and filled from the item's URL, title and icon before the
        // download service is started, so repeat clicks reuse that object.
        mSearchGameAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                SearchResultEntity.Game item = (SearchResultEntity.Game) event.getData();
                if (item.downloadEntity == null) {
                    item.downloadEntity = new GameDownloadEntity();
                }
                item.downloadEntity.url = item.anurl;
                item.downloadEntity.gamename = item.title;
                item.downloadEntity.img = item.mico_img;
                GameDownloadService.intentService(context,item.downloadEntity);

                // Redraws the list so the row can reflect the item's updated download entity.
                mSearchGameAdapter.notifyDataSetChanged();
            }
        });
        // Same download flow as the game list, applied to items in the hot-game grid.
        mSearchHotGameAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                SearchResultEntity.GameHotList item = (SearchResultEntity.GameHotList) event.getData();
                if (item.downloadEntity == null) {
                    item.downloadEntity = new GameDownloadEntity();
                }
                item.downloadEntity.url = item.anurl;
                item.downloadEntity.gamename = item.title;
                item.downloadEntity.img = item.mico_img;
                GameDownloadService.intentService(context,item.downloadEntity);

                mSearchHotGameAdapter.notifyDataSetChanged();
            }
        });
        // Same download flow again, applied to items in the server list.
        mSearchServerGameAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                SearchResultEntity.Server item = (SearchResultEntity.Server) event.getData();
                if (item.downloadEntity == null) {
                    item.downloadEntity = new GameDownloadEntity();
                }
                item.downloadEntity.url = item.anurl;
                item.downloadEntity.gamename = item.title;
                item.downloadEntity.img = item.mico_img;
                GameDownloadService.intentService(context,item.downloadEntity);

                mSearchServerGameAdapter.notifyDataSetChanged();
            }
        });

        rv_result.setLayoutManager(new LinearLayoutManager(this));
        rv_result.addItemDecoration(new DividerItemDecoration(context,LinearLayoutManager.HORIZONTAL));
        // Inflating against rv_result without attaching resolves the layout params for that list
        // while leaving the view free for the wrapper adapter to place as a footer.
        footview = LayoutInflater.from(context).inflate(
                R.layout.footitem_search_hot, rv_result, false);
        rv_hot = footview.findViewById(R.id.rv_hot);
        rv_hot.setLayoutManager(new GridLayoutManager(this, 4));
        rv_today_open = footview
                .findViewById(R.id.rv_today_open);
        rv_today_open.setLayoutManager(new LinearLayoutManager(context));
        tv_hot = footview.findViewById(R.id.tv_hot);
        tv_server = footview.findViewById(R.id.tv_server);
        et_search.setText(keyword);
        // This must follow the footer lookups because it sets adapters on rv_hot and
        // rv_today_open. entity is still null here, so the single-game jump in the package branch
        // cannot fire on start.
        changeSearchType(type);
        // The footer stays hidden until the first successful response makes it visible.
        footview.setVisibility(View.GONE);
        getNetData(keyword);

    }

    /**
     * Both tabs are reset to neutral text and underline colours before the chosen one is
     * highlighted, so exactly one tab stands out for type 1 or 2.
     */
    private void changeSearchType(int type) {
        tv_game.setTextColor(getResources().getColor(R.color.text_333));
        v_game.setBackgroundResource(R.color.divider);
        tv_package.setTextColor(getResources().getColor(R.color.text_333));
        v_package.setBackgroundResource(R.color.divider);
        switch (type) {
        case SearchActivity.GAME_TYPE:
            tv_game.setTextColor(getResources().getColor(R.color.text_red));
            v_game.setBackgroundResource(R.color.text_red);
            // A new wrapper is built on each switch, while the same footer view moves to it.
            smartRecyclerAdapter = new SmartRecyclerAdapter(mSearchGameAdapter);
            smartRecyclerAdapter.setFooterView(footview);
            rv_hot.setAdapter(mSearchHotGameAdapter);
            rv_result.setAdapter(smartRecyclerAdapter);
            rv_today_open.setAdapter(mSearchServerGameAdapter);
            tv_hot.setText("热门游戏推荐");
            tv_server.setVisibility(View.VISIBLE);
            break;
        case SearchActivity.PACKAGE_TYPE:
            tv_package.setTextColor(getResources().getColor(R.color.text_red));
            v_package.setBackgroundResource(R.color.text_red);
            smartRecyclerAdapter = new SmartRecyclerAdapter(
                    mSearchPackageAdapter);
            smartRecyclerAdapter.setFooterView(footview);
            rv_hot.setAdapter(mSearchHotPackageAdapter);
            rv_result.setAdapter(smartRecyclerAdapter);
            // The package tab has no server list, so that list is detached and its label hidden.
            rv_today_open.setAdapter(null);
            tv_hot.setText("热门礼包推荐");
            tv_server.setVisibility(View.GONE);
            // With a cached result whose game list has exactly one entry, switching to packages
            // opens that game's package screen directly; with 0 or 2 or more games the list stays
            // here.
            if(entity!=null&&entity.game!=null&&entity.game.size()==1){
                Bundle bundle=new Bundle();
                bundle.putString("gamename", entity.game.get(0).title);
                bundle.putString("gameid", entity.game.get(0).id);
                BaseUIHelper.LaucherAcitivity(context, bundle,
                        BaseUIHelper.SingeGamePackagelActivity);
            }
            break;
        // Any other type leaves both tabs neutral and binds no new adapters.
        default:
            break;
        }
    }

    @Override
    public void onEventMainThread(final BaseEvent event) {
            // Only download progress, finish and cancel events are handled; all other bus events
            // are ignored.
            if (event.getAction() ==BaseEvent.DOWNLOADING||
            	event.getAction() ==BaseEvent.DOWNLOAD_FINISH||
            	event.getAction() ==BaseEvent.DOWNLOAD_CANCEL) {
                // Events that arrive before any result has loaded have no items to match and are
                // dropped.
                if(entity!=null){
                Runnable runnable = new Runnable() {
                
                    WeakHandler handler=new WeakHandler(new Handler.Callback() {
                        
                    	
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Message 1 re-sets all three game lists so their adapters redraw with
                            // the newly attached download entities.
                            if(msg.what==1){
                                mSearchGameAdapter.setData(entity.game);
                                mSearchHotGameAdapter.setData(entity.gamelist);
                                mSearchServerGameAdapter.setData(entity.server);
                            }
                            return false;
                        }
                    });
                    public void run() {
                        GameDownloadEntity item = (GameDownloadEntity) event
                                .getData();
                        boolean isHave=false;
                        // Items are matched on their download URL across all three lists, and
                        // every match gets the same entity. If one game appears in both `game` and
                        // `gamelist`, both rows are updated.
                        for (int i = 0; i < entity.game.size(); i++) {
                            if (entity.game.get(i).anurl.equals(item.url)) {
                                isHave=true;
                                entity.game.get(i).downloadEntity = item;
                            }
                        }
                        for (int i = 0; i < entity.gamelist.size(); i++) {
                            if (entity.gamelist.get(i).anurl.equals(item.url)) {
                                isHave=true;
                                entity.gamelist.get(i).downloadEntity = item;
                            }
                        }
                        for (int i = 0; i < entity.server.size(); i++) {
                            if (entity.server.get(i).anurl.equals(item.url)) {
                                isHave=true;
                                entity.server.get(i).downloadEntity = item;
                            }
                        }
                        // A redraw is requested only when at least one item matched the event's
                        // URL.
                        if(isHave){
                            handler.sendEmptyMessage(1);
                        }
                    }
                    
                };
                runnable.run();    // on the main thread, where a new result replaces the lists
                }
            }    
     
    }

    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon goes straight to getNetData, which itself rejects an empty
                // keyword with a toast.
                getNetData(et_search.getText().toString());
            }
        });
        fl_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks send no request, because both result adapters already hold the cached
                // game list.
                changeSearchType(SearchActivity.GAME_TYPE);
            }
        });
        fl_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSearchType(SearchActivity.PACKAGE_TYPE);
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handled only on key down, so one Enter press starts one search. Returning false
                // leaves the key to the EditText as well.
                if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                    manager.hideSoftInputFromWindow(SearchResultActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        ToastUtil.showShort(context, "请输入搜索内容");
                    } else {
                        getNetData(et_search.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    private void getNetData(final String keyword) {
        // Empty keywords never reach the server or the stored history.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showShort(context, "请输入搜索内容");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The keyword is sent as the "kname" query parameter.
        map.put("kname", keyword);
        HttpApi.generalGet("http://www.gameportal.example/mtouch/sdk/search.php", map,
                new ResponseHandler() {
                    @Override
                    public void onShowResultToast(boolean isSuccess,
                            String stateMsg) {
                        if (!isSuccess) {
                            ToastUtil.showShort(context, stateMsg);
                        }
                    }

                    @Override
                    public void onResultCallBack(boolean isSuccess,
                            String data, JSONObject response) {
                        if (isSuccess) {
                            // From here on the footer shows under whichever tab is active.
                            footview.setVisibility(View.VISIBLE);
                            entity = GsonUtil.getData(data,
                                    SearchResultEntity.class);
                            // Both result adapters get the same game list, so either tab can be
                            // shown at once without another request.
                            mSearchPackageAdapter.setData(entity.game);
                            mSearchGameAdapter.setData(entity.game);
                            mSearchHotPackageAdapter.setData(entity.cardlist);
                            mSearchHotGameAdapter.setData(entity.gamelist);
                            mSearchServerGameAdapter.setData(entity.server);
                            // History is updated only after a successful response. When nothing is
                            // stored yet, a one-element array is written.
                            SharedPreferencesUtils spf=SharedPreferencesUtils.getInstance();
                            if(TextUtils.isEmpty(spf.getSearchHistory())){
                                List<String> list=new ArrayList<>();
                                list.add(keyword);
                                spf.setSearchHistory(GsonUtil.getGson().toJson(list));
                            }else{
                                String text=spf.getSearchHistory();
                                List<String> list= GsonUtil.getList(text,String.class);
                                boolean isHas=false;
                                // Duplicates are found by exact string comparison. With history
                                // ["a","b"], searching "b" leaves it unchanged, while searching
                                // "c" stores ["a","b","c"] with the new keyword at the end.
                                for(int i=0;i<list.size();i++){
                                    if(keyword.equals(list.get(i))){
                                        isHas=true;
                                    }
                                }
                                if(!isHas){
                                    list.add(keyword);
                                    spf.setSearchHistory(GsonUtil.getGson().toJson(list));
                                }
                            }
                        }
                    }
                });
    }
}
