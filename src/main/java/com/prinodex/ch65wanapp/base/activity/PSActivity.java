/*
 * Base screen that subscribes itself to the default EventBus for its whole life, from onCreate to
 * onDestroy. It also manages one dialog at a time. Subclasses override onEventMainThread to react
 * to posted BaseEvents, and use DialogShow/DialogDismiss for popups built from a layout id.
 */
package com.prinodex.ch65wanapp.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.lidroid.xutils.kit.XutilActivity;

import de.greenrobot.event.EventBus;

public abstract class PSActivity extends XutilActivity {
    public Context context;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //将当前界面进行注册
        EventBus.getDefault().register(this);
        // context is set before super.onCreate, so subclass code that runs from it can already use
        // it.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Gives every subclass a subscriber method, which greenrobot EventBus needs for register to
     * succeed; subclasses override it to handle events on the main thread.
     */
    public void onEventMainThread(BaseEvent baseEvent) {

    }

    /**
     * Any dialog still showing is dismissed and dropped first, so only the newest one is kept. The
     * callback runs before show, so it can bind listeners to the inflated view. Any exception,
     * including one from the callback, is only printed and the dialog may stay unshown.
     */
    public void DialogShow(int id, int theme, final DialogCallback callback) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            View v = LayoutInflater.from(context).inflate(id, null);
            dialog = new Dialog(context, theme);
            dialog.setContentView(v);
            callback.OnDialogCreate(v, dialog);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the VagueDialog theme and a callback that does nothing, for dialogs that need no
     * wiring.
     */
    public void DialogShow(int id) {
        DialogShow(id, R.style.VagueDialog, new DialogCallback() {
            @Override
            public void OnDialogCreate(View view, Dialog dialog) {

            }
        });
    }

    /**
     * The dialog reference is kept after dismiss, so a later DialogShow simply replaces it.
     */
    public void DialogDismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface DialogCallback {
        void OnDialogCreate(View view, Dialog dialog);
    }
}
