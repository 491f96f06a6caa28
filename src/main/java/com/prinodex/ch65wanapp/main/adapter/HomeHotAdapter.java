/*
 * Binds HomeEntity.Hotgame items to hot-game rows. Each row shows an icon, title, category label
 * and description, and its action area depends on the item's focos and download state. Items with
 * focos "12" show a size and either a download button with status text or a progress bar. All
 * other items show a start button. The callback receives download clicks, start clicks open a
 * login or web screen, and row clicks open the game detail screen.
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

public class HomeHotAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_hot_game, parent, false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
		final HomeEntity.Hotgame item = (HomeEntity.Hotgame) getItem(position);
		final View contentView = holder.getConvertView();
		ImageView iv_game = holder.getView(R.id.iv_game);
		TextView tv_name = holder.getView(R.id.tv_name);
		TextView tv_type = holder.getView(R.id.tv_type);
		TextView tv_size = holder.getView(R.id.tv_size);
		TextView tv_decribe = holder.getView(R.id.tv_decribe);
		Button btn_goto = holder.getView(R.id.btn_goto);
		
		// A placeholder is set before the image load so a recycled row never briefly shows the
		// previous game's icon.
		iv_game.setImageResource(R.drawable.ic_default);
		BitmapUtils.loadImage(item.mico_img, iv_game, null);
		tv_name.setText(item.title);
		final View fl_download = holder.getView(R.id.fl_download);
		final RoundCornerProgressBar pb_download = holder.getView(R.id.pb_download);
		final TextView tv_download = holder.getView(R.id.tv_download);
		//根据每一个游戏的type  名字改变
		switch(item.type_id == null ? "" : item.type_id) {
			case "1":
				tv_type.setText("角色扮演");
				break;
			case "2":
				tv_type.setText("休闲竞技");
				break;
			case "3":
				tv_type.setText("战争策略");
				break;
			case "4":
				tv_type.setText("模拟经营");
				break;
			case "48":
				tv_type.setText("必玩");
				break;
			case "49":
				tv_type.setText("网游");
				break;
			case "50":
				tv_type.setText("单机");
				break;
			case "51":
				tv_type.setText("休闲");
				break;
			case "52":
				tv_type.setText("挑战");
				break;
			case "53":
				tv_type.setText("棋牌");
				break;
			default:
				tv_type.setText("");
		}
		// Size and progress frame are reset on every bind because rows are recycled. Only the "12"
		// branch fills them back in.
		tv_size.setText("");
		fl_download.setVisibility(View.GONE);
		if ("12".equals(item.focos)) {
			tv_size.setText(item.filesize);
			btn_goto.setText("下载");
			// A null downloadEntity counts as not downloaded. Cancelling and complete keep the
			// button with a status text. Any other status hides the button and shows progress; for
			// example, progress 40 shows "40%" with the bar at 40.
			if(item.downloadEntity==null||item.downloadEntity.statu==GameDownloadEntity.STATUS_NOT_DOWNLOAD){
				fl_download.setVisibility(View.GONE);
				btn_goto.setVisibility(View.VISIBLE);
				btn_goto.setText("下载");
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
			btn_goto.setVisibility(View.VISIBLE);
			btn_goto.setText("开始游戏");
		}
		tv_decribe.setText(item.instrut);
		
		btn_goto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For "12" items, event 0 goes to the adapter's callback, but only when anurl is
				// set. Other items need a login first: without one, the account screen opens and
				// nothing else happens.
				if ("12".equals(item.focos)) {
					if (item.anurl!=null) {
						getCallback().execute(new BaseAdapterEvent(0, item));
					}
				}else {
					if (!CHAppContext.getAppContext().isLogin) {
						BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), null, BaseUIHelper.AccountActivity);
						return;
					}
					// Opens the web screen with the game's title and anurl as the "url" extra.
					if (item.anurl!=null) {
						Bundle bundle = new Bundle();
						bundle.putString("title", item.title);
						bundle.putString("url", item.anurl);
						BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.WebActivity);
					}
				}
				
			}
		});
		// Clicking the progress frame sends the same event 0 as the download button, but without
		// the anurl check.
		fl_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCallback().execute(new BaseAdapterEvent(0, item));
				
			}
		});
		// A row tap opens the detail screen with gameid, title, focos, anurl and mico_img,
		// whatever the download state.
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
