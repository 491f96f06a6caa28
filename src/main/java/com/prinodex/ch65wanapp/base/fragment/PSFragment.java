/*
 * Base fragment that subscribes itself to EventBus for its lifetime and manages one dialog at a
 * time. onCreate registers and onDestroy unregisters, so events reach onEventMainThread only
 * between the two. The shorter DialogShow overloads supply the VagueDialog theme and a no-op
 * callback, then funnel into the three-argument version, which first dismisses any showing dialog.
 */
package com.prinodex.ch65wanapp.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.lidroid.xutils.kit.XutilFragment;

import de.greenrobot.event.EventBus;

public abstract class PSFragment extends XutilFragment {
    public Context context;
    Dialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //将当前界面进行注册
        EventBus.getDefault().register(this);
        context = getActivity();
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
/**
 * Left empty for subclasses to override. EventBus 2 refuses to register a subscriber that has no
 * onEvent method, so this method also keeps the register call in onCreate from failing.
 */
public void onEventMainThread(BaseEvent baseEvent) {

}
    public  void DialogShow(int id,int theme,final PSActivity.DialogCallback callback) {
        try {
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
                dialog=null;
            }

            View v = LayoutInflater.from(context).inflate(id, null);
            dialog = new Dialog(context, theme);
            dialog.setContentView(v);
            // The callback runs after the content view is set but before show, so it can bind the
            // inflated views and adjust the dialog. Any exception raised here is only printed.
            callback.OnDialogCreate(v,dialog);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public  void DialogShow(int id) {
        DialogShow(id,R.style.VagueDialog,new PSActivity.DialogCallback() {
            @Override
            public void OnDialogCreate(View view,Dialog dialog) {

            }
        });
    }
    public void DialogShow(int id,int style){
        DialogShow(id,style,new PSActivity.DialogCallback() {
            @Override
            public void OnDialogCreate(View view,Dialog dialog) {

            }
        });
    }
    public  void DialogShow(int id,final PSActivity.DialogCallback callback){
        DialogShow(id,R.style.VagueDialog,callback);
    }
    public void setDialog(Dialog dialog){
        this.dialog = dialog;
    }
    public void DialogDismiss() {
        try {
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
