/*
 * Fills two grids of package entries from one index request and offers entries that open the
 * package list screen in a chosen mode or the search screen in package mode. initData builds both
 * adapters and attaches them before it starts the request, because the response callback writes
 * straight into them. A successful response passes like_card to the four-column grid and hot_card
 * to the two-column grid. A failed response leaves both grids as they were.
 */
package com.prinodex.ch65wanapp.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.fragment.PSFragment;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.layoutmanager.FullyGridLayoutManager;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.packages.adapter.PackageHotAdapter;
import com.prinodex.ch65wanapp.packages.adapter.PackageLikeAdapter;
import com.prinodex.ch65wanapp.packages.entity.PackageIndexEntity;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>功能：礼包
 */
public class PackageFragment extends PSFragment {

    @ViewInject(R.id.fl_all)
    private FrameLayout fl_all;
    @ViewInject(R.id.fl_classify)
    private FrameLayout fl_classify;
    @ViewInject(R.id.fl_my)
    private FrameLayout fl_my;
    @ViewInject(R.id.tv_all)
    private TextView tv_all;
    @ViewInject(R.id.tv_classify)
    private TextView tv_classify;
    @ViewInject(R.id.tv_my)
    private TextView tv_my;
    @ViewInject(R.id.rv_like)
    private RecyclerView rv_like;
    @ViewInject(R.id.rv_hot)
    private RecyclerView rv_hot;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;

    /**
     * Created in initData and read by the network callback; both are null until initData runs.
     */
    private PackageLikeAdapter mPackageLikeAdapter;
    private PackageHotAdapter mPackageHotAdapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_package;
    }

    @Override
    protected void initData() {
        // The adapters exist before getNetData is called, so the callback never finds them null.
        mPackageLikeAdapter = new PackageLikeAdapter();
        mPackageHotAdapter = new PackageHotAdapter();
        rv_like.setAdapter(mPackageLikeAdapter);
        // Four columns here: eight liked entries lay out as two rows of four; the hot grid below
        // uses two columns.
        rv_like.setLayoutManager(new FullyGridLayoutManager(context, 4));
        rv_hot.setAdapter(mPackageHotAdapter);
        rv_hot.setLayoutManager(new FullyGridLayoutManager(context, 2));

        getNetData();
    }

    private void getNetData() {
        // The index request sends no parameters, so the map stays empty.
        HashMap<String,String> map=new HashMap<String,String>();
        HttpApi.generalGet("http://www.gameportal.example/mtouch/sdk/card_index.php", map, new ResponseHandler() {
            // Left empty, so this request shows no toast.
            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {
            }

            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                if (isSuccess) {
                    // Both lists come from this one parsed response, and each adapter gets its
                    // list at the same time.
                    PackageIndexEntity entity=GsonUtil.getData(data, PackageIndexEntity.class);
                    mPackageLikeAdapter.setData(entity.like_card);
                    mPackageHotAdapter.setData(entity.hot_card);

                }
            }
        });
    }

    @Override
    protected void initWidget(View v) {
        fl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PackageActivity reads its mode from the "type" int: 1 for this entry, 2 for
                // classify, 3 for my.
                Bundle bundle =new Bundle();
                bundle.putInt("type",1);
                BaseUIHelper.LaucherAcitivity(context,bundle,BaseUIHelper.PackageActivity);
            }
        });
        fl_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle =new Bundle();
                bundle.putInt("type",2);
                BaseUIHelper.LaucherAcitivity(context,bundle,BaseUIHelper.PackageActivity);
            }
        });
        fl_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle =new Bundle();
                bundle.putInt("type",3);
                BaseUIHelper.LaucherAcitivity(context,bundle,BaseUIHelper.PackageActivity);
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Tags the search screen with PACKAGE_TYPE under the "SearchType" key.
                bundle.putInt("SearchType", SearchActivity.PACKAGE_TYPE);
                BaseUIHelper.LaucherAcitivity(context, bundle, BaseUIHelper.SearchActivity);
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "More" passes type 1, the same as the all entry, so both open PackageActivity in
                // the same mode.
                Bundle bundle =new Bundle();
                bundle.putInt("type",1);
                BaseUIHelper.LaucherAcitivity(context,bundle,BaseUIHelper.PackageActivity);
            }
        });

    }
}
