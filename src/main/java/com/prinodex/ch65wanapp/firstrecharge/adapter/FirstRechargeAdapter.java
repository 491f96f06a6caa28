/*
 * Binds FmoneyEntity items to first-recharge rows showing the game icon, the game title and the
 * credit with a voucher suffix. The get icon runs the same claim flow as
 * FirstRechargeDetailActivity. If not logged in, it opens the account screen. If logged in, it
 * sends a GET with the username, getNewbie=true and the item's fmoney as code, then shows the
 * returned cardon in a copy/cancel dialog. Tapping anywhere else on the row opens
 * FirstRechargeDetailActivity, passing "first_name" and "first_code" so that screen can repeat the
 * claim. The adapter has no context of its own, so every context comes from the row view.
 */
package com.prinodex.ch65wanapp.firstrecharge.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.find.entity.FirstChargeEntity;
import com.prinodex.ch65wanapp.firstrecharge.entity.FmoneyEntity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Items in the base adapter must be FmoneyEntity instances; onBindViewHolder casts each one and
 * throws ClassCastException for anything else.
 */
public class FirstRechargeAdapter extends RecyclerAdapter {

    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_package_first_recharge, parent, false);
        return contentView;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // item is final so the listeners below can capture it. Because listeners are set again on
        // every bind, a recycled row always acts on its current item.
        final FmoneyEntity item = (FmoneyEntity) getItem(position);
        // The row's context stands in for an adapter context in the login launch, the toasts, the
        // dialog and the clipboard lookup.
        final View contentView = holder.getConvertView();
        ImageView iv_game = holder.getView(R.id.iv_game);
        TextView tv_game_name = holder.getView(R.id.tv_game_name);
        TextView tv_package_name = holder.getView(R.id.tv_package_name);
        ImageView iv_get = holder.getView(R.id.iv_get);
        BitmapUtils.loadImage(item.mico_img, iv_game, null);
        tv_game_name.setText(item.game_title);
        // The credit text is concatenated, not formatted. For example, credit "10" shows as "10"
        // followed by the suffix.
        tv_package_name.setText(item.credit + "元礼品券");
        iv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at tap time, so a row bound while logged out still claims once
                // the user has logged in.
                if (!CHAppContext.getAppContext().isLogin) {
                    BaseUIHelper.LaucherAcitivity(contentView.getContext(), null,
                            BaseUIHelper.AccountActivity);
                } else {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("user", CHAppContext.getAppContext().username);
                    param.put("getNewbie", "true");
                    // This is the same value passed as "first_code" below, so both claim paths
                    // send an identical code for one item.
                    param.put("code", item.fmoney);
                    HttpApi.generalGet("https://www.portal.example//mtouch/portalsdk/omcard_ajax.php", param, new ResponseHandler() {
                        @Override
                        public void onShowResultToast(boolean isSuccess, String stateMsg) {
                            // Only failures are toasted; a successful claim is reported through
                            // the dialog instead.
                            if (!isSuccess) {
                                ToastUtil.showShort(contentView.getContext(), stateMsg);
                            }
                        }

                        @Override
                        public void onResultCallBack(boolean isSuccess, String data,
                                                     JSONObject responseJSON) {
                            // Failed replies stop here because onShowResultToast already showed
                            // their message.
                            if (isSuccess) {
                                final FirstChargeEntity entity =
                                        GsonUtil.getData(data, FirstChargeEntity.class);
                                // A new dialog is created for each successful reply, so several
                                // taps can stack several dialogs.
                                final Dialog dialog = new Dialog(contentView.getContext(),
                                                R.style.VagueDialog);
                                dialog.setContentView(R.layout.dialog_get_package);
                                TextView tv_data = dialog.findViewById(R.id.tv_data);
                                Button btn_copy = dialog.findViewById(R.id.btn_copy);
                                Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                                // entity is final, so the copied cardon always matches the text
                                // shown in tv_data.
                                btn_copy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClipboardManager myClipboard =
                                                (ClipboardManager) contentView.getContext()
                                                        .getSystemService(
                                                                contentView.getContext()
                                                                        .CLIPBOARD_SERVICE);
                                        // The null label leaves the clip unlabeled; only the
                                        // cardon text is placed on the clipboard.
                                        ClipData myClip =
                                                ClipData.newPlainText(null, entity.cardon);
                                        myClipboard.setPrimaryClip(myClip);
                                        ToastUtil.showShort(contentView.getContext(), "复制成功");
                                    }
                                });
                                tv_data.setText(entity.cardon);
                                btn_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            }
                        }
                    });
                }
            }
        });
        // Taps on the get icon are handled by its own listener; taps elsewhere on the row reach
        // this one.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // This builds the detail title the same way as the row label, but with the game
                // title in front. For example, "Foo" and "10" give "Foo10" plus the suffix.
                bundle.putString("first_name", item.game_title + item.credit + "元礼品券");
                bundle.putString("first_code", item.fmoney);
                BaseUIHelper.LaucherAcitivity(contentView.getContext(),
                        bundle, BaseUIHelper.FirstRechargeDetailActivity);
            }
        });
    }


}
