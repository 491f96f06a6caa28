/*
 * Binds game search results into a list whose first row uses a larger layout that can show up to
 * three screenshots. Each row gets an icon, name, category and rating, then an action area picked
 * from focos and the attached download state: an enter button, a download button or a progress
 * frame. The button and the progress frame either send an event with code 0 and the game to the
 * adapter callback, or open the login or web screen. Tapping the rest of the row opens the game
 * detail screen. Every branch sets each view's text and visibility because holders are reused
 * across rows.
 */
package com.prinodex.ch65wanapp.search.adapter;

import android.os.Bundle;
import android.text.TextUtils;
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

public class SearchGameAdapter extends RecyclerAdapter {
    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View convertView;
        // Type 0 only comes from position 0 (see getItemViewType), so only the top result inflates
        // the layout with the screenshot strip.
        if (viewType == 0) {
            convertView = mInflater.inflate(R.layout.listitem_search_game_first, parent, false);
        } else {
            convertView = mInflater.inflate(R.layout.listitem_search_game, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 0 and every other row gets type 1, so positions 0, 1 and 2 give 0, 1 and
        // 1; getHolderView and the screenshot block below both key on this.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // The list is expected to hold SearchResultEntity.Game objects; any other element type
        // fails this cast.
        final SearchResultEntity.Game item = (SearchResultEntity.Game) getItem(position);
        final View contentView = holder.getConvertView();
        ImageView mImage = holder.getView(R.id.iv_game);
        TextView mName = holder.getView(R.id.tv_name);
        RatingBar mScore = holder.getView(R.id.rb_score);
        final Button mOpen = holder.getView(R.id.btn_goto);
        final TextView tv_vertical = holder.getView(R.id.tv_vertical);
        // The icon is reset to the placeholder before loadImage because the holder may have been
        // bound to another row before.
        mImage.setImageResource(R.drawable.ic_default);
        TextView tv_type = holder.getView(R.id.tv_type);
        TextView tv_size = holder.getView(R.id.tv_size);
        final View ll_image = holder.getView(R.id.ll_image);
        final View fl_download = holder.getView(R.id.fl_download);
        RoundCornerProgressBar pb_download = holder.getView(R.id.pb_download);
        TextView tv_download = holder.getView(R.id.tv_download);
        tv_type.setText(item.c_categoryname);
        BitmapUtils.loadImage(item.mico_img,mImage,null);
        mName.setText(item.title);
        // tjnum is parsed as a float; a null or non-numeric value is caught and the rating shows
        // none, not the previous game's.
        try {
            mScore.setRating(Float.valueOf(item.tjnum));
        } catch (Exception e) {
            mScore.setRating(0);
            e.printStackTrace();
        }
        // focos "12" marks a downloadable game; others open in the web view
        if (!"12".equals(item.focos)) {
            mOpen.setText("立即进入");
            tv_vertical.setVisibility(View.GONE);
            tv_size.setText("");
            fl_download.setVisibility(View.GONE);
            mOpen.setVisibility(View.VISIBLE);
        } else {
            tv_vertical.setVisibility(View.VISIBLE);
            tv_size.setText(item.filesize);
            mOpen.setText("下载");
            // A null downloadEntity is treated like STATUS_NOT_DOWNLOAD; the null test comes first
            // so statu is never read from null.
            if ( item.downloadEntity != null &&  item.downloadEntity.statu != GameDownloadEntity.STATUS_NOT_DOWNLOAD){
                if(item.downloadEntity.statu == GameDownloadEntity.STATUS_CANCELING){
                    fl_download.setVisibility(View.GONE);
                    mOpen.setVisibility(View.VISIBLE);
                    mOpen.setText("下载中断");
                }else if(item.downloadEntity.statu == GameDownloadEntity.STATUS_COMPLETE){
                    fl_download.setVisibility(View.GONE);
                    mOpen.setVisibility(View.VISIBLE);
                    mOpen.setText("下载完成");
                }else{
                    // Any other status shows the progress frame instead of the button; for
                    // example, progress 42 sets the text to 42% and the bar to 42.
                    fl_download.setVisibility(View.VISIBLE);
                    mOpen.setVisibility(View.GONE);
                    tv_download.setText(item.downloadEntity.progress + "%");
                    pb_download.setProgress(item.downloadEntity.progress);
                }
            }else{
                fl_download.setVisibility(View.GONE);
                mOpen.setVisibility(View.VISIBLE);
                mOpen.setText("下载");
            }
        }

        // The listener is reassigned on each bind so it captures this row's item, not the item of
        // an earlier row that used the same holder.
        mOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A downloadable game with a non-null anurl sends event code 0 carrying the game,
                // and a null anurl makes the tap do nothing. Any other game also needs a non-null
                // anurl: it then goes to the account screen when not logged in, or else to the web
                // screen with the title and url.
                if ("12".equals(item.focos)) {
                    if (item.anurl != null) {
                        getCallback().execute(new BaseAdapterEvent(0,
                                item));
                    }
                }else
                if (item.anurl != null) {
                    if(!CHAppContext.getAppContext().isLogin){
                        BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(),null,BaseUIHelper.AccountActivity);
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", item.title);
                        bundle.putString("url", item.anurl);
                        BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.WebActivity);
                    }
                }
            }
        });
        // This sends the same code 0 event without checking focos or anurl; the frame is only
        // visible in the in-progress state set above.
        fl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().execute(new BaseAdapterEvent(0,
                        item));
            }
        });
        if(getItemViewType(position) == 0){
            // TextUtils.isEmpty counts null and empty as missing. The strip hides only when all
            // three are missing; otherwise all three slots are loaded, even if one URL is empty.
            if(TextUtils.isEmpty(item.appimg1) && TextUtils.isEmpty(item.appimg2) && TextUtils.isEmpty(item.appimg3)){
                ll_image.setVisibility(View.GONE);
            }else{
                ll_image.setVisibility(View.VISIBLE);
                ImageView iv_img1 = holder.getView(R.id.iv_img1);
                ImageView iv_img2 = holder.getView(R.id.iv_img2);
                ImageView iv_img3 = holder.getView(R.id.iv_img3);
                BitmapUtils.loadImage(item.appimg1,iv_img1,null);
                BitmapUtils.loadImage(item.appimg2,iv_img2,null);
                BitmapUtils.loadImage(item.appimg3,iv_img3,null);
            }
        }
        // The row opens the detail screen with the game's id, title, focos, anurl and icon URL,
        // whatever its download state.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("gameid", item.gameid);
                bundle.putString("title", item.title);
                bundle.putString("focos", item.focos);
                bundle.putString("anurl", item.anurl);
                bundle.putString("mico_img", item.mico_img);
                BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle, BaseUIHelper.GameDetailActivity);
            }
        });
    }
}
