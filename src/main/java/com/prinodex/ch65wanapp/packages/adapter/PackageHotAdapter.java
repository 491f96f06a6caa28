/*
 * Binds hot gift cards, each a PackageListEntity.Card, to rows showing the card image, the game
 * title joined with the gift's category name, and a type label. A row tap packs the card's ids,
 * end time, names and icon into a Bundle and opens the gift detail screen.
 */
package com.prinodex.ch65wanapp.packages.adapter;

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
import com.prinodex.ch65wanapp.packages.entity.PackageListEntity;

/**
 * 热门礼包列表适配器
 *
 */
public class PackageHotAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.listitem_package_hot, parent, false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		final PackageListEntity.Card item = (PackageListEntity.Card) getItem(position);
		final View contentView = holder.getConvertView();

		ImageView iv_game = holder.getView(R.id.iv_game);
		TextView tv_type = holder.getView(R.id.tv_type);
		TextView tv_game_name = holder.getView(R.id.tv_game_name);

		// The placeholder is set first, so a recycled row does not flash the old image while
		// item.img loads.
		iv_game.setImageResource(R.drawable.ic_default);
		BitmapUtils.loadImage(item.img, iv_game, null);// 加载图片
		// The two strings are joined with no separator, so "Game" plus "Starter Pack" gives
		// "GameStarter Pack".
		tv_game_name.setText(item.game_title + item.categoryname);
		if ("12".equals(item.focos)) {
			tv_type.setText("[手游]");
		} else {
			tv_type.setText("[H5]");
		}

		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("package_id", item.id);
				bundle.putString("gameid", item.gameid);
				bundle.putString("sid", item.sid);
				bundle.putString("star", item.tjnum);
				bundle.putString("Etime", item.Etime);
				bundle.putString("gamename", item.game_title);
				bundle.putString("name", item.categoryname);
				// The row shows item.img, but the detail screen receives mico_img, and tjnum
				// travels under the key "star".
				bundle.putString("img", item.mico_img);

				BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle,
						BaseUIHelper.PackageInfoActivity);

			}
		});

	}
}
