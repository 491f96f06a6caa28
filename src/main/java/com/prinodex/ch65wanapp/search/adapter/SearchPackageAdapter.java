/*
 * Shows games in the regular search game row, filling icon, title and rating, and gives the button
 * a claim label. Only the button responds to taps: it opens the single game package screen with
 * the game's id and name and a show_recharge flag set to true.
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

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.search.entity.SearchResultEntity;

public class SearchPackageAdapter extends RecyclerAdapter {

    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        // Reuses the non-first search game row layout; this adapter never sets that layout's size
        // or download views.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_game, parent, false);
        return convertView;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Items are cast to Game, so this list shares its entity type with the game search
        // results.
        final SearchResultEntity.Game item = (SearchResultEntity.Game) getItem(position);
        ImageView mImage = holder.getView(R.id.iv_game);
        TextView mName = holder.getView(R.id.tv_name);
        RatingBar mScore = holder.getView(R.id.rb_score);
        Button mOpen = holder.getView(R.id.btn_goto);
        TextView tv_vertical = holder.getView(R.id.tv_vertical);
        mImage.setImageResource(R.drawable.ic_default);
        BitmapUtils.loadImage(item.mico_img, mImage, null);
        mName.setText(item.title);
        mOpen.setText("下载");
        try {
            // A missing or non-numeric tjnum is caught and clears the rating.
            mScore.setRating(Float.valueOf(item.tjnum));
        } catch (Exception e) {
            mScore.setRating(0);
            e.printStackTrace();
        }
        mOpen.setText("去领取");
      // No row-level listener is set, so only the button opens the package screen, and every tap
      // passes show_recharge as true.
      mOpen.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Bundle bundle = new Bundle();
              bundle.putString("gameid", item.id);
              bundle.putBoolean("show_recharge", true);
              bundle.putString("gamename", item.title);
              BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.SingeGamePackagelActivity);
          }
      });
    }
}
