/*
 * Binds related gift cards to rows showing the game icon, the game title and the gift's category
 * name in separate views. A tap opens the gift detail screen for that card. When the row already
 * sits inside a detail screen, that screen is finished first, so gifts opened one after another
 * replace each other instead of piling up on the back stack.
 */
package com.prinodex.ch65wanapp.packages.adapter;

import android.app.Activity;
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
import com.prinodex.ch65wanapp.packages.activity.PackageInfoActivity;
import com.prinodex.ch65wanapp.packages.entity.PackageListEntity;

/**
 * 礼包列表适配器，点击打开礼包详情
 * 
 */
public class PackageLikeAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.listitem_package_like, parent, false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		final PackageListEntity.Card item = (PackageListEntity.Card) getItem(position);
		final View contentView = holder.getConvertView();

		ImageView iv_game = holder.getView(R.id.iv_game);
		TextView tv_game_name = holder.getView(R.id.tv_game_name);
		TextView tv_categoryname = holder.getView(R.id.tv_categoryname);

		iv_game.setImageResource(R.drawable.ic_default);
		BitmapUtils.loadImage(item.mico_img, iv_game, null);// 加载图片
		tv_game_name.setText(item.game_title);
		tv_categoryname.setText(item.categoryname);

		// Each bind replaces the previous listener, so the final item captured here is always the
		// one currently shown.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() only marks the current screen to close, and its context is still used
				// below to start the new one.
				if ((Activity) contentView.getContext() instanceof PackageInfoActivity) {
					((Activity) contentView.getContext()).finish();

				}
				Bundle bundle = new Bundle();
				bundle.putString("package_id", item.id);
				bundle.putString("gameid", item.gameid);
				bundle.putString("sid", item.sid);
				bundle.putString("star", item.tjnum);
				bundle.putString("name", item.categoryname);
				bundle.putString("gamename", item.game_title);
				bundle.putString("Etime", item.Etime);
				bundle.putString("img", item.mico_img);
				BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle,
						BaseUIHelper.PackageInfoActivity);

			}
		});

	}
}
