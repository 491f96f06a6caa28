/*
 * Base fragment activity that runs setup hooks in a fixed order in onCreate: custom title, the
 * subclass's setRootView, ViewUtils.inject once the layout is set, then setGeneralTitle, data,
 * widget and title hooks.
 */
package com.lidroid.xutils.kit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;

public abstract class XutilActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle();
        setRootView();
        ViewUtils.inject(this);
        // Runs after injection, so an override can use the injected title views.
        setGeneralTitle();
        initData();
        initWidget();
        initTitle();
    }

    /**
     * 设置Title
     */
    protected void setGeneralTitle(){

    }

    protected void initTitle(){

    }

    protected abstract void setRootView();

    protected void initData(){

    }

    protected void initWidget(){

    }

    protected void onWidgetClick(View view){

    }

    protected void setCustomTitle(){
    }

    protected void onClickListener(View view){

    }

}
