/*
 * Shows download entries with an icon, name, size in megabytes, progress bar and a button whose
 * label follows the entry status. The button hands event code 0 with the item to the adapter
 * callback. The delete icon first removes the entry with the same url from the static list in
 * GameDownloadService. It then either marks a running download as deleted and sends event code 1,
 * or posts a DOWNLOAD_CANCEL event on the default EventBus.
 */
package com.prinodex.ch65wanapp.my.adapter;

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
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;
import com.prinodex.ch65wanapp.my.service.GameDownloadService;

import de.greenrobot.event.EventBus;

public class GameDownloadAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listitem_game_download, parent, false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
		final GameDownloadEntity item = (GameDownloadEntity)getItem(position);
		holder.getConvertView();
		ImageView iv_game = holder.getView(R.id.iv_game);
		TextView tv_name = holder.getView(R.id.tv_name);
		final Button btn_goto = holder.getView(R.id.btn_goto);
		TextView tv_size = holder.getView(R.id.tv_size);
		holder.getView(R.id.fl_download);
		RoundCornerProgressBar pb_download = holder.getView(R.id.pb_download);
		ImageView iv_detele = holder.getView(R.id.iv_detele);
		
		// The default image is set first so a recycled row does not keep the previous item's
		// picture while the new one loads.
		iv_game.setImageResource(R.drawable.ic_default);
        BitmapUtils.loadImage(item.img, iv_game, null);
		tv_name.setText(item.gamename);
		// Integer division truncates: 5,767,168 bytes gives 5M, and anything under 1,048,576 bytes
		// shows as 0M.
		String current = item.current/1024/1024 +"M";
		String total = item.total / 1024/1024 +"M";
		tv_size.setText(current+"/"+total);
		
		pb_download.setProgress(item.progress);
		
		// Any status other than these three, including downloading, falls to the stop label.
		if(item.statu == GameDownloadEntity.STATUS_NOT_DOWNLOAD){
			btn_goto.setText("下载");
		}else if(item.statu == GameDownloadEntity.STATUS_CANCELING){
			btn_goto.setText("下载中断");
		}else if(item.statu == GameDownloadEntity.STATUS_COMPLETE){
			btn_goto.setText("下载完成");
		}else{
			btn_goto.setText("停止");
		}
		
		btn_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 下载或者停止
				getCallback().execute(new BaseAdapterEvent(0, item));
			}
		});
		
		iv_detele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除数据
				for (int i = 0; i < GameDownloadService.gameDownloadList.size(); i++) {
					// Matching is by url, and the break after the first removal means the index
					// shift caused by remove is never hit.
					if(GameDownloadService.gameDownloadList.get(i).url.equals(item.url)){
						GameDownloadService.gameDownloadList.remove(i);
						break;
					}
				}
				// 停止下载
				if(item.statu == GameDownloadEntity.STATUS_DOWNLOADING){
					// The status is changed on the shared entity before the callback, so the
					// receiver sees a delete rather than a plain stop.
					item.statu = GameDownloadEntity.STATUS_DELETE;
					getCallback().execute(new BaseAdapterEvent(1, item));
				}else{
					// 数据库删除
					EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOAD_CANCEL, item));
				}
			}
		});

	}

}
