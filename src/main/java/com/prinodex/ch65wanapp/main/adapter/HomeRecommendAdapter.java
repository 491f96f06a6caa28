/*
 * Binds HomeEntity.RecommendGame items to recommendation rows. Each row has a type tag, a styled
 * action button and a download progress frame. Items with focos "12" are styled as downloads: a
 * cyan tag and button, with status text or a progress bar from downloadEntity. All other items get
 * a red H5 style and a try-play button. Click handling matches the hot-game rows: download events
 * go to the callback, play requires a login before opening a web page, and a row tap opens game
 * details.
 */
package com.prinodex.ch65wanapp.main.adapter;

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
import com.prinodex.ch65wanapp.main.entity.HomeEntity;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;

public class HomeRecommendAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recommend, parent, false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
		final HomeEntity.RecommendGame item = (HomeEntity.RecommendGame) getItem(position);
		
		final View contentView = holder.getConvertView();
		ImageView iv_game = holder.getView(R.id.iv_game);
		TextView tv_type = holder.getView(R.id.tv_type);
		TextView tv_game_name = holder.getView(R.id.tv_game_name);
		TextView tv_game_describe = holder.getView(R.id.tv_game_describe);
		Button btn_goto = holder.getView(R.id.btn_goto);
		// The row shows app_img, but the detail screen is later given mico_img.
		BitmapUtils.loadImage(item.app_img, iv_game, null);
		tv_game_name.setText(item.title);
		tv_game_describe.setText(item.instrut);
		final View fl_download = holder.getView(R.id.fl_download);
		final RoundCornerProgressBar pb_download = holder.getView(R.id.pb_download);
		final TextView tv_download = holder.getView(R.id.tv_download);
		// The progress frame starts hidden on every bind; only an in-progress download below makes
		// it visible again.
		fl_download.setVisibility(View.GONE);
		if ("12".equals(item.focos)) {
			tv_type.setText("[手游]");
			tv_type.setTextColor(contentView.getContext().getResources().getColor(R.color.cyan));
			btn_goto.setBackgroundResource(R.drawable.btn_fillet_cyan);
			btn_goto.setText("下载游戏");
			// As in the hot list, a missing downloadEntity counts as not downloaded. Cancelling
			// and complete show status text on the button. Every other status swaps the button for
			// the progress bar and its percent label.
			if(item.downloadEntity==null||item.downloadEntity.statu==GameDownloadEntity.STATUS_NOT_DOWNLOAD){
				fl_download.setVisibility(View.GONE);
				btn_goto.setVisibility(View.VISIBLE);
				btn_goto.setText("下载游戏");
			}else {
				if (item.downloadEntity.statu==GameDownloadEntity.STATUS_CANCELING) {
					fl_download.setVisibility(View.GONE);
					btn_goto.setVisibility(View.VISIBLE);
					btn_goto.setText("下载中断");
				}else if(item.downloadEntity.statu==GameDownloadEntity.STATUS_COMPLETE){
					fl_download.setVisibility(View.GONE);
					btn_goto.setVisibility(View.VISIBLE);
					btn_goto.setText("下载完成");
				}else {
					fl_download.setVisibility(View.VISIBLE);
					btn_goto.setVisibility(View.GONE);
					tv_download.setText(item.downloadEntity.progress+"%");
					pb_download.setProgress(item.downloadEntity.progress);
				}
			}
		} else {
			// Type colour, button background, visibility and text are set in both branches so
			// recycled rows don't keep the other style.
			tv_type.setText("[H5]");
			tv_type.setTextColor(contentView.getContext().getResources().getColor(R.color.text_red));
			btn_goto.setBackgroundResource(R.drawable.btn_fillet_ored);
			btn_goto.setVisibility(View.VISIBLE);
			btn_goto.setText("试玩游戏");
		}
		btn_goto.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// "12" items send event 0 to the callback only when anurl is non-null. Others open
				// the account screen if not logged in, otherwise open the web screen with the
				// title and url.
				if ("12".equals(item.focos)) {
					if (item.anurl!=null) {
						getCallback().execute(new BaseAdapterEvent(0, item));
					}
				}else {
					if (!CHAppContext.getAppContext().isLogin) {
						BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), null, BaseUIHelper.AccountActivity);
						return;
					}
					if (item.anurl!=null) {
						Bundle bundle = new Bundle();
						bundle.putString("title", item.title);
						bundle.putString("url", item.anurl);
						BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.WebActivity);
					}
				}
				
			}
		});
		// Clicking the progress frame sends event 0 with no anurl check.
		fl_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCallback().execute(new BaseAdapterEvent(0, item));
			}
		});
		
		// The extras match the hot list's detail launch, so the detail screen receives the same
		// keys from either list.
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
