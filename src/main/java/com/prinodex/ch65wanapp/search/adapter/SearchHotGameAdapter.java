/*
 * Binds hot games from search results into rows with icon, name, category, size and an action area
 * chosen from focos and the download state. It mirrors the game search adapter, but has no rating
 * and no first-row screenshot strip. The action button sends event code 0 with the game for
 * downloadable entries, or sends the other games to the login or web screen. The progress frame
 * sends the same event, and the whole row opens the game detail screen.
 */
package com.prinodex.ch65wanapp.search.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.search.entity.SearchResultEntity;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;

public class SearchHotGameAdapter extends RecyclerAdapter {
    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_hot_data, parent, false);
        return convertView;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final View contentView = holder.getConvertView();
        ImageView gameImage = holder.getView(R.id.iv_game);
        TextView gameType = holder.getView(R.id.tv_type);
        TextView gameVertical = holder.getView(R.id.tv_vertical);
        TextView gameSize = holder.getView(R.id.tv_size);
        TextView gameName = holder.getView(R.id.tv_game);
        final Button btn_goto = holder.getView(R.id.btn_goto);
        final View fl_download = holder.getView(R.id.fl_download);
        RoundCornerProgressBar pb_download = holder.getView(R.id.pb_download);
        TextView tv_download = holder.getView(R.id.tv_download);

        // Items are expected to be GameHotList, a different entity type from the Game rows of the
        // search result list.
        final SearchResultEntity.GameHotList item = (SearchResultEntity.GameHotList)getItem(position);
        BitmapUtils.loadImage(item.mico_img,gameImage, null);
        gameName.setText(item.title);
        // The size is set here and again in each branch; non-downloadable rows clear it, so it
        // only stays visible for focos 12.
        gameSize.setText(item.filesize);
        gameType.setText(item.c_categoryname);
        // The separator text is fixed; each branch changes only its visibility.
        gameVertical.setText("|");
        // focos "12" marks a downloadable game; others open in the web view
        if (!"12".equals(item.focos)) {
            btn_goto.setText("立即进入");
            gameVertical.setVisibility(View.GONE);
            gameSize.setText("");
            fl_download.setVisibility(View.GONE);
            btn_goto.setVisibility(View.VISIBLE);
        } else {
            gameVertical.setVisibility(View.VISIBLE);
            gameSize.setText(item.filesize);
            btn_goto.setText("下载");
            // A null downloadEntity falls through to the plain download button, the same as
            // STATUS_NOT_DOWNLOAD.
            if ( item.downloadEntity != null &&  item.downloadEntity.statu != GameDownloadEntity.STATUS_NOT_DOWNLOAD){
                if(item.downloadEntity.statu == GameDownloadEntity.STATUS_CANCELING){
                    fl_download.setVisibility(View.GONE);
                    btn_goto.setVisibility(View.VISIBLE);
                    btn_goto.setText("下载中断");
                }else if(item.downloadEntity.statu == GameDownloadEntity.STATUS_COMPLETE){
                    fl_download.setVisibility(View.GONE);
                    btn_goto.setVisibility(View.VISIBLE);
                    btn_goto.setText("下载完成");
                }else{
                    // Any other status swaps the button for the progress frame; for example,
                    // progress 75 shows 75% and sets the bar to 75.
                    fl_download.setVisibility(View.VISIBLE);
                    btn_goto.setVisibility(View.GONE);
                    tv_download.setText(item.downloadEntity.progress + "%");
                    pb_download.setProgress(item.downloadEntity.progress);
                }
            }else{
                fl_download.setVisibility(View.GONE);
                btn_goto.setVisibility(View.VISIBLE);
                btn_goto.setText("下载");
            }
        }

        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A downloadable game needs a non-null anurl to send event code 0. For any other
                // game the login check comes before the anurl check, so a logged-out user goes to
                // the account screen even when anurl is null, and a logged-in user with a null
                // anurl gets no action.
                if ("12".equals(item.focos)) {
                    if (item.anurl != null) {
                        getCallback().execute(new BaseAdapterEvent(0,
                                item));
                    }
                } else {
                    if(!CHAppContext.getAppContext().isLogin){
                        BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(),null,BaseUIHelper.AccountActivity);
                    }else{
                        if (item.anurl != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", item.title);
                            bundle.putString("url", item.anurl);
                            BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.WebActivity);
                        }
                    }
                }
            }
        });
        // This sends the code 0 event unconditionally; the frame is visible only while a download
        // is in the progress state.
        fl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().execute(new BaseAdapterEvent(0,item));
            }
        });
        // It opens the detail screen with the same five keys the game search adapter uses, so both
        // lists feed that screen the same way.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("gameid", item.gameid);
                bundle.putString("title", item.title);
                bundle.putString("focos", item.focos);
                bundle.putString("anurl", item.anurl);
                bundle.putString("mico_img", item.mico_img);
                BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.GameDetailActivity);
            }
        });
    }
}
