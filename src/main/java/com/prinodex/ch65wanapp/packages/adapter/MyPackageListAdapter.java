/*
 * Binds each gift the user already holds to a row showing the game icon, a type label, the game
 * and gift titles, a countdown to the end time and the redeem code. getHolderView inflates one
 * layout for all rows, and onBindViewHolder fills it from the MyPackageListEntity at that
 * position. The copy icon puts the code on the clipboard, and a tap on the row opens the gift
 * detail screen with the entry's fields in a Bundle.
 */
package com.prinodex.ch65wanapp.packages.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.packages.entity.MyPackageListEntity;

/**
 * 我的礼包列表适配器
 *
 */
public class MyPackageListAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.listitem_my_package, parent, false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		final MyPackageListEntity item = (MyPackageListEntity) getItem(position);
		final View contentView = holder.getConvertView();

		ImageView iv_game = holder.getView(R.id.iv_game);
		final TextView tv_type = holder.getView(R.id.tv_type);
		TextView tv_game_name = holder.getView(R.id.tv_game_name);
		TextView tv_time = holder.getView(R.id.tv_time);
		TextView tv_redeem_code = holder.getView(R.id.tv_redeem_code);
		ImageView iv_copy = holder.getView(R.id.iv_copy);

		// The placeholder is set first, so a recycled row does not show the previous icon while
		// the new one loads.
		iv_game.setImageResource(R.drawable.ic_default);
		BitmapUtils.loadImage(item.mico_img, iv_game, null);// 加载图片
		tv_game_name.setText(item.g_title + item.title);
		if ("12".equals(item.focos)) {
			tv_type.setText("[手游]");
		} else {
			tv_type.setText("[H5]");
		}
		try {
			// Etime is read as seconds and scaled to milliseconds, so the result is the time left
			// and turns negative once the end has passed. For example, 90061 s left gives 1 day, 1
			// hour, 1 minute and 1 second, shown as 1天1时1分1秒.
			long time = Long.parseLong(item.Etime) * 1000
					- System.currentTimeMillis();
			long day = time / (24 * 60 * 60 * 1000);
			long hour = (time / (60 * 60 * 1000) - day * 24);
			long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			String mtime;
			// Leading zero units are dropped in turn. A past end time makes every unit zero or
			// negative, because the division truncates, so it ends at 已过期; anything under one
			// second does too.
			if (day <= 0) {
				mtime = hour + "时" + min + "分" + s + "秒";
				if (hour <= 0) {
					mtime = min + "分" + s + "秒";
					if (min <= 0) {
						mtime = s + "秒";
						if (s <= 0) {
							mtime = "已过期";
						}
					}
				}
			} else {
				mtime = day + "天" + hour + "时" + min + "分" + s + "秒";
			}
			tv_time.setText("距离活动结束仅剩:" + mtime);

		} catch (Exception e) {
			e.printStackTrace();
			tv_time.setText("");
		}
		tv_redeem_code.setText("兑换码:" + item.cardnum);

		iv_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager myClipboard;
				myClipboard = (ClipboardManager) contentView.getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip;
								myClip = ClipData.newPlainText(null, item.cardnum);
				myClipboard.setPrimaryClip(myClip);
				ToastUtil.showShort(contentView.getContext(), "复制成功");

			}
		});

		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("package_id", item.codeid);
				bundle.putString("gameid", item.gameid);
				bundle.putString("cardnum", item.cardnum);
				bundle.putString("star", item.tjnum);
				bundle.putString("Etime", item.Etime);
				bundle.putString("gamename", item.g_title);
				bundle.putString("name", item.title);
				bundle.putString("img", item.mico_img);

				BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle,
						BaseUIHelper.PackageInfoActivity);

			}
		});

	}
}
