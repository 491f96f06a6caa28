/*
 * Settings screen. It flips the DownloadNotWifi flag kept by SharedPreferencesUtils and keeps the
 * ic_my_open or ic_my_close icon in step with it. It also opens SelectPathActivity through
 * BaseUIHelper and clears the app's data through DataCleanManager.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.DataCleanManager;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SettingActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_recive)
    private ImageView iv_recive;
    @ViewInject(R.id.iv_download)
    private ImageView iv_download;
    @ViewInject(R.id.tab_recive)
    private LinearLayout tab_recive;
    @ViewInject(R.id.tab_download)
    private LinearLayout tab_download;
    @ViewInject(R.id.tab_download_setting)
    private LinearLayout tab_download_setting;
    @ViewInject(R.id.tab_delete_cache)
    private LinearLayout tab_delete_cache;
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initWidget() {
        // The icon starts from the stored flag, so it matches the setting before the first tap.
        if(SharedPreferencesUtils.getInstance().getDownloadNotWifi()){
            iv_download.setImageResource(R.drawable.ic_my_open);
        }else{
            iv_download.setImageResource(R.drawable.ic_my_close);
        }
        tab_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the stored flag, writes its opposite and sets the matching icon,
                // so the stored value and the icon stay in step.
                if(SharedPreferencesUtils.getInstance().getDownloadNotWifi()){
                    SharedPreferencesUtils.getInstance().setDownloadNotWifi(false);
                    iv_download.setImageResource(R.drawable.ic_my_close);
                }else{
                    SharedPreferencesUtils.getInstance().setDownloadNotWifi(true);
                    iv_download.setImageResource(R.drawable.ic_my_open);
                }
            }
        });

        tab_download_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the folder picker, which saves the chosen download path itself.
                BaseUIHelper.LaucherAcitivity(context,null,BaseUIHelper.SelectPathActivity);
            }
        });

        tab_delete_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the data at once on tap, with no confirmation step.
                DataCleanManager.cleanApplicationData(context);
            }
        });
    }

    @Override
    protected void initTitle() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen.
                finish();
            }
        });
    }



}
