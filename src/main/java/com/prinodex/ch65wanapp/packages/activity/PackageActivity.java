/*
 * Shows one of three package tabs in a single content frame and keeps the tab labels in step with
 * it. initData builds each fragment once and opens the tab picked by the int "type" extra. The
 * three tab frames then call changeFragment with 1, 2 or 3. changeFragment resets every label to
 * the plain colour, swaps the matching fragment into fl_content and turns that tab's label red.
 * The back icon closes the screen, and the search icon opens search set to the package type.
 */
package com.prinodex.ch65wanapp.packages.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.packages.fragment.MyPackListFragment;
import com.prinodex.ch65wanapp.packages.fragment.PackageAllFragment;
import com.prinodex.ch65wanapp.packages.fragment.PackageClassifyFragment;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PackageActivity extends PSActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.fl_all)
    private FrameLayout fl_all;
    @ViewInject(R.id.tv_all)
    private TextView tv_all;
    @ViewInject(R.id.fl_classify)
    private FrameLayout fl_classify;
    @ViewInject(R.id.tv_classify)
    private TextView tv_classify;
    @ViewInject(R.id.fl_my)
    private FrameLayout fl_my;
    @ViewInject(R.id.tv_my)
    private TextView tv_my;
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;

    /**
     * Each tab's fragment is created once in initData, and that same instance is passed to replace
     * on every switch.
     */
    MyPackListFragment mMyPackListFragment;
    PackageAllFragment mPackageAllFragment;
    PackageClassifyFragment mPackageClassifyFragment;
    FragmentManager fm;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_package);
    }

    @Override
    protected void initData() {
        mMyPackListFragment = new MyPackListFragment();
        mPackageAllFragment = new PackageAllFragment();
        mPackageClassifyFragment = new PackageClassifyFragment();
        fm = getSupportFragmentManager();

        // The extra should hold 1, 2 or 3, the same values the tab frames pass below. A missing
        // "type" key reads as 0, which shows no fragment and leaves every label grey.
        changeFragment(getIntent().getExtras().getInt("type"));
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
                Bundle b = new Bundle();
                b.putInt("SearchType", SearchActivity.PACKAGE_TYPE);
                BaseUIHelper.LaucherAcitivity(context, b, BaseUIHelper.SearchActivity);
            }
        });

        fl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(1);
            }
        });
        fl_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(2);
            }
        });
        fl_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(3);
            }
        });
    }

    /**
     * All labels are reset before one is chosen, so the previous tab loses its red. For example,
     * changeFragment(2) after 1 turns tv_all back to text_333 and tv_classify red. Values outside
     * 1..3 match no case, so the commit changes nothing.
     */
    private void changeFragment(int type) {
        FragmentTransaction ft = fm.beginTransaction();
        tv_all.setTextColor(context.getResources().getColor(R.color.text_333));
        tv_classify.setTextColor(context.getResources().getColor(R.color.text_333));
        tv_my.setTextColor(context.getResources().getColor(R.color.text_333));
        switch (type) {
            case 1: {
                ft.replace(R.id.fl_content, mPackageAllFragment);

                tv_all.setTextColor(context.getResources().getColor(R.color.text_red));
                break;
            }
            case 2: {
                ft.replace(R.id.fl_content, mPackageClassifyFragment);

                tv_classify.setTextColor(context.getResources().getColor(R.color.text_red));
                break;
            }
            case 3: {
                ft.replace(R.id.fl_content, mMyPackListFragment);
                tv_my.setTextColor(context.getResources().getColor(R.color.text_red));
                break;
            }
        }
        // Runs the replace at once instead of queuing it. It does not throw if the activity state
        // was already saved, though such a change may be lost on restore.
        ft.commitNowAllowingStateLoss();
    }
}
