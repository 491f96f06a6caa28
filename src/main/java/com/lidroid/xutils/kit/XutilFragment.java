/*
 * Base fragment that builds its view from the layout id returned by getContentView.
 * ViewUtils.inject runs on that view before the initData and initWidget hooks, so both hooks see
 * the injected fields.
 */
package com.lidroid.xutils.kit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

/**
 * Fragment twin of XutilActivity: the layout is inflated and injected before initData and
 * initWidget run.
 */
public abstract class XutilFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(), container, false);
        ViewUtils.inject(this, view);
        initData();
        initWidget(view);
        return view;
    }

    protected abstract int getContentView();

    protected void initData() {

    }

    protected void initWidget(View view) {

    }
}
