/*
 * Lists package cards from search results, each with an icon and a title; tapping a card opens the
 * single game package screen for that card.
 */
package com.prinodex.ch65wanapp.search.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.search.entity.SearchResultEntity;

public class SearchHotPackageAdapter extends RecyclerAdapter{
    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_package_game_list, parent, false);
        return convertView;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Items are Cardlist entries, not Game, and their id field is what the click hands over.
        final SearchResultEntity.Cardlist item = (SearchResultEntity.Cardlist) getItem(position);
        final View contentView = holder.getConvertView();
        ImageView mPackageGameIcon = holder.getView(R.id.iv_game);
        TextView tv_game = holder.getView(R.id.tv_game);
        // The icon is reset to the placeholder before loading because the holder may have shown
        // another card.
        mPackageGameIcon.setImageResource(R.drawable.ic_default);
        BitmapUtils.loadImage(item.mico_img,mPackageGameIcon, null);
        tv_game.setText(item.title);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The card's id goes under the key gameid, the same key SearchPackageAdapter uses
                // to open this package screen.
                bundle.putString("gameid", item.id);
                BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle, BaseUIHelper.SingeGamePackagelActivity);
            }
        });
    }
}
