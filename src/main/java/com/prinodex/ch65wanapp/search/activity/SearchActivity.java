/*
 * Runs the search start screen. It reads the search type from the launching intent, shows hot
 * keywords from a server request in a four-column grid, and shows past keywords from shared
 * preferences in a divided vertical list. Tapping a hot or history entry, tapping the search icon,
 * or pressing Enter in the box sends the search type and keyword to the result screen. The clear
 * button wipes the stored history and reloads the list, so that list always mirrors the
 * preferences store rather than an in-memory copy.
 */
package com.prinodex.ch65wanapp.search.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.search.adapter.SearchHistoryAdapter;
import com.prinodex.ch65wanapp.search.adapter.SearchHotAdapter;
import com.prinodex.ch65wanapp.search.entity.SearchHotEntity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView        iv_back;
    @ViewInject(R.id.iv_search)
    private ImageView        iv_search;
    @ViewInject(R.id.et_search)
    private EditText         et_search;
    @ViewInject(R.id.rv_hot)
    private RecyclerView     rv_hot;
    @ViewInject(R.id.rv_history)
    private RecyclerView     rv_history;
    @ViewInject(R.id.ll_clear)
    private LinearLayout     ll_clear;

    private SearchHotAdapter mSearchHotAdapter;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    /**
     * Replaced by each successful hot-search response and indexed by positions from hot-grid
     * clicks; it stays null until the first response arrives.
     */
    private List<SearchHotEntity> mHotList;
    /**
     * Rebuilt from preferences by every getSearchHistory call and indexed by positions from
     * history clicks.
     */
    private List<String>     mHistoryList;
    /**
     * Copied from the "SearchType" extra and passed on unchanged to the result screen, which
     * switches on GAME_TYPE and PACKAGE_TYPE.
     */
    private int              type;
    public static final int GAME_TYPE = 1;
    public static final int PACKAGE_TYPE = 2;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras. A bundle without "SearchType" yields 0, which
        // matches neither type constant.
        type = getIntent().getExtras().getInt("SearchType");
        mSearchHotAdapter    = new SearchHotAdapter();
        mSearchHistoryAdapter = new SearchHistoryAdapter();

        rv_hot.setLayoutManager(new GridLayoutManager(this, 4));
        rv_history.setLayoutManager(new LinearLayoutManager(this));
        rv_history.addItemDecoration(new DividerItemDecoration(context,LinearLayoutManager.VERTICAL));

        rv_hot.setAdapter(mSearchHotAdapter);
        rv_history.setAdapter(mSearchHistoryAdapter);
        mSearchHistoryAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                // Only action 1 starts a search. The event data is the clicked position within the
                // list last handed to this adapter.
                if (event.getAction() == 1) {
                    int position = (int) event.getData();
                    searchKeyword(mHistoryList.get(position));
                }
            }
        });
        mSearchHotAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                if (event.getAction() == 1) {
                    int position = (int) event.getData();
                    searchKeyword(mHotList.get(position).title);
                }
            }
        });

        // Both loads run after the adapters are attached, so their data lands in bound views. The
        // hot list fills asynchronously when the response arrives, while history loads at once.
        getNetData();
        getSearchHistory();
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
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    ToastUtil.showShort(context, "请输入搜索内容");
                } else {
                    searchKeyword(et_search.getText().toString());
                }
            }
        });
        ll_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is reset first and then reread, so the visible list shows whatever the
                // cleared store now holds.
                SharedPreferencesUtils.getInstance().setSearchHistory("");
                getSearchHistory();
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN searches once per key press instead of on both down
                // and up. Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        ToastUtil.showShort(context, "请输入搜索内容");
                    } else {
                        searchKeyword(et_search.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Nothing is written to history here. The result screen records the keyword only after its
     * search request succeeds.
     */
    private void searchKeyword(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putInt("SearchType", type);
        bundle.putString("keyword", keyword);
        BaseUIHelper.LaucherAcitivity(context, bundle,
                BaseUIHelper.SearchResultActivity);
    }

    /**
     * 获取热门搜索
     */
    public void getNetData() {
        HashMap<String, String> map = new HashMap<>();
        // The hot-keyword request takes no parameters. On failure the server message is toasted;
        // on success the data is parsed as a SearchHotEntity list that replaces both the field and
        // the grid's contents.
        HttpApi.generalGet("http://www.gameportal.example/mtouch/sdk/search_hot.php", map,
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
                            mHotList = GsonUtil.getList(data,SearchHotEntity.class);
                            mSearchHotAdapter.setData(mHotList);
                        }
                    }
                });
    }

    public void getSearchHistory() {
        SharedPreferencesUtils spf=SharedPreferencesUtils.getInstance();
        String history=spf.getSearchHistory();
        // History is kept as a JSON array of strings, written by the result screen each time it
        // adds a new keyword.
        mHistoryList= GsonUtil.getList(history,String.class);
        mSearchHistoryAdapter.setData(mHistoryList);
    }

    /**
     * Adds vertical spacing between list rows.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                RecyclerView parent, RecyclerView.State state) {
            // Every row except the one at adapter position 0 gets `space` pixels above it; with
            // space 10, rows 1, 2, 3 each sit 10px below the previous row and the first row stays
            // flush.
            if (parent.getChildPosition(view) != 0)
                outRect.top = space;
        }
    }
}
