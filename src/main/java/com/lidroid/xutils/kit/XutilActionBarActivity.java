/*
 * Base fragment activity that fixes the setup order in onCreate: a custom title hook runs first,
 * then the subclass's setRootView, then ViewUtils.inject, which needs the layout already set, and
 * last the data, widget and title hooks.
 */
package com.lidroid.xutils.kit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;

public abstract class XutilActionBarActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle();
        setRootView();
        ViewUtils.inject(this);
        initData();
        initWidget();
        initTitle();
    }

    protected void initTitle() {

    }

    protected abstract void setRootView();

    protected void initData() {

    }

    protected void initWidget() {

    }

    protected void onWidgetClick(View view) {

    }

    protected void setCustomTitle() {
    }

    protected void onClickListener(View view) {

    }

}
