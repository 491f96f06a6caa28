/*
 * Binds game entries into the rows of a download list and shows each entry's download state. If
 * the item has a downloadEntity whose status is not not-downloaded, the cancelling and complete
 * states show the button with a status label, and any other state shows the progress frame with a
 * percentage and a bar. With no entity, or with not-downloaded, the plain download button shows.
 * The button (only when anurl is set) and the progress frame both pass the item to the callback as
 * a BaseAdapterEvent with code 0, and a tap on the row opens the detail screen.
 */
package com.prinodex.ch65wanapp.game.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.main.entity.GameCenterEntity;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;

public class MobileGameAdapter extends RecyclerAdapter {

    public View getHolderView(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_mobile_game, parent, false);
        return convertView;
    }

    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final GameCenterEntity.Game item = (GameCenterEntity.Game) getItem(position);
        // Declared final so the row's click listener can use its context to launch the detail
        // screen.
        final View contentView = holder.getConvertView();
        ImageView iv_game = holder.getView(R.id.iv_game);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_size = holder.getView(R.id.tv_size);
        View fl_download = holder.getView(R.id.fl_download);
        RoundCornerProgressBar pb_download = holder.getView(R.id.pb_download);
        TextView tv_download = holder.getView(R.id.tv_download);
        TextView tv_decribe = holder.getView(R.id.tv_decribe);
        Button btn_goto = holder.getView(R.id.btn_goto);

        iv_game.setImageResource(R.drawable.ic_default);
        BitmapUtils.loadImage(item.mico_img, iv_game, null);
        tv_name.setText(item.title);
        tv_size.setText(item.filesize);
        tv_decribe.setText(item.instrut);

        // 游戏大小
        tv_size.setText(item.filesize);
        btn_goto.setText("下载");

        // 下载状态：2 中断，3 完成，其他为下载中
        if (item.downloadEntity != null && item.downloadEntity.statu != GameDownloadEntity.STATUS_NOT_DOWNLOAD) {
            if (item.downloadEntity.statu == GameDownloadEntity.STATUS_CANCELING) {
                fl_download.setVisibility(View.GONE);
                btn_goto.setVisibility(View.VISIBLE);
                btn_goto.setText("下载中断");
            } else if (item.downloadEntity.statu == GameDownloadEntity.STATUS_COMPLETE) {
                fl_download.setVisibility(View.GONE);
                btn_goto.setVisibility(View.VISIBLE);
                btn_goto.setText("下载完成");
            } else {
                fl_download.setVisibility(View.VISIBLE);
                btn_goto.setVisibility(View.GONE);
                // The text and the bar show the same number; for example, progress 40 shows "40%"
                // and the bar is set to 40.
                tv_download.setText(item.downloadEntity.progress + "%");
                pb_download.setProgress(item.downloadEntity.progress);
            }
        } else {
            fl_download.setVisibility(View.GONE);
            btn_goto.setVisibility(View.VISIBLE);
            btn_goto.setText("下载");
        }

        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button checks for an address; a null anurl makes the tap do nothing.
                if (item.anurl != null) {
                    getCallback().execute(new BaseAdapterEvent(0, item));
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("gameid", item.gameid);
                bundle.putString("title", item.title);
                bundle.putString("focos", item.focos);
                bundle.putString("anurl", item.anurl);
                bundle.putString("mico_img", item.mico_img);
                // Uses the row view's context, the same way the H5 list launches its detail
                // screen.
                BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle, BaseUIHelper.GameDetailActivity);
            }
        });
        fl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same event as the button but without the anurl check, so the callback
                // gets identical events from both views.
                getCallback().execute(new BaseAdapterEvent(0, item));
            }
        });
    }
}
