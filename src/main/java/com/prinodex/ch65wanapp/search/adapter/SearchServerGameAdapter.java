/*
 * Binds server-type search results to rows built from the ranking list layout. Each bind fills the
 * icon, name and rating. It then uses the item's focos and download state to choose the action
 * area: an enter button, a download button with a status text, or a progress frame. The action
 * button either hands the item to the adapter callback or opens the login or web page. Tapping the
 * row opens the game detail page, and tapping the progress frame always hands the item to the
 * callback.
 */
package com.prinodex.ch65wanapp.search.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class SearchServerGameAdapter extends RecyclerAdapter {

    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_ranking, parent, false);
        return convertView;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        View contentView=holder.getConvertView();
        // Items are cast to SearchResultEntity.Server, so the list given to this adapter must hold
        // only that type or binding throws ClassCastException.
        final SearchResultEntity.Server item = (SearchResultEntity.Server) getItem(position);

        final ImageView iv_game = holder.getView(R.id.iv_game);
        final TextView tv_name = holder.getView(R.id.tv_name);
        final RatingBar rb_score = holder.getView(R.id.rb_score);
        final Button btn_goto = holder.getView(R.id.btn_goto);
        final TextView tv_type = holder.getView(R.id.tv_type);
        final TextView tv_vertical = holder.getView(R.id.tv_vertical);
        final TextView tv_size = holder.getView(R.id.tv_size);
        final View fl_download=holder.getView(R.id.fl_download);
        final RoundCornerProgressBar pb_download= holder.getView(R.id.pb_download);
        final TextView tv_download=holder.getView(R.id.tv_download);

        // The vertical label of the shared row layout is always hidden for this result kind.
        tv_vertical.setVisibility(View.GONE);
        // A reused row is reset to the placeholder before BitmapUtils.loadImage sets this item's
        // icon.
        iv_game.setImageResource(R.drawable.ic_default);
        BitmapUtils.loadImage(item.mico_img,iv_game,null);
        tv_name.setText(item.gtitle);
        // tjnum is a string from the server; a null or non-numeric value makes Float.valueOf
        // throw, which is caught here and clears the rating.
        try {
            rb_score.setRating(Float.valueOf(item.tjnum));
        } catch (Exception e) {
            rb_score.setRating(0);
            e.printStackTrace();
        }

        // Only a focos of "12" leads to the download branch; any other value, null included, shows
        // the enter button and hides the progress frame.
        if (!"12".equals(item.focos)) {
            btn_goto.setText("立即进入");
            fl_download.setVisibility(View.GONE);
            btn_goto.setVisibility(View.VISIBLE);
        } else {
            btn_goto.setText("下载");
            // A null downloadEntity is treated like STATUS_NOT_DOWNLOAD. Canceling and complete
            // keep the button with their own text; every other status shows the frame, e.g.
            // progress 42 sets the text to "42%" and the bar to 42.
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
                    tv_download.setText(item.downloadEntity.progress + "%");
                    pb_download.setProgress(item.downloadEntity.progress);
                }
            } else {
                fl_download.setVisibility(View.GONE);
                btn_goto.setVisibility(View.VISIBLE);
                btn_goto.setText("下载");
            }
        }


        // Listeners are set again on every bind and replace the ones left by the row's previous
        // item, so each click acts on the item captured here.
        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download item with a null anurl does nothing on tap; otherwise the item goes
                // to the callback with event code 0.
                if ("12".equals(item.focos)) {
                    if(item.anurl != null){
                        getCallback().execute(new BaseAdapterEvent(0,item));
                    }
                } else {
                    if(!CHAppContext.getAppContext().isLogin){//进入登录页
                        BaseUIHelper.LaucherAcitivity(contentView.getContext(),null,BaseUIHelper.AccountActivity);
                    }else {
                        // A logged-in user gets the web page for anurl, titled with item.title
                        // rather than gtitle; a null anurl does nothing.
                        if(item.anurl != null){
                            Bundle bundle=new Bundle();
                            bundle.putString("title",item.title);
                            bundle.putString("url",item.anurl);
                            BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle, BaseUIHelper.WebActivity);
                        }
                    }
                }
            }
        });

        // A tap elsewhere on the row opens the detail page, passing gtitle under the title key
        // along with the id, focos, link and icon.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("gameid",item.gameid);
                bundle.putString("title",item.gtitle);
                bundle.putString("focos",item.focos);
                bundle.putString("anurl",item.anurl);
                bundle.putString("mico_img",item.mico_img);
                BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.GameDetailActivity);
            }
        });

        // Unlike the button, this hands the item to the callback with no anurl check.
        fl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().execute(new BaseAdapterEvent(0,item));
            }
        });
    }
}
