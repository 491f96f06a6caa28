/*
 * Binds first-charge records into recycler rows showing the card number, the credit amount and a
 * used or unused label coloured grey or red. Tapping a row whose consume flag is not "Y" opens a
 * dialog showing the card number. The dialog has a copy button, which puts the number on the
 * system clipboard and shows a toast, and a cancel button that closes it. Tapping a used row does
 * nothing.
 */
package com.prinodex.ch65wanapp.my.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.my.entity.FirstChargeRecordEntity;

public class FirstChargeRecordAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		// attachToRoot is false because the recycler view attaches the row itself, while passing
		// parent still lets the root layout parameters apply.
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_first_charge_record, parent , false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
	
		final View contentView = holder.getConvertView();
		TextView tv_card_num = holder.getView(R.id.tv_card_num);
		TextView tv_money = holder.getView(R.id.tv_money);
		TextView tv_user_type = holder.getView(R.id.tv_user_type);
		// getItem returns an untyped object, so the cast assumes the adapter data holds only
		// FirstChargeRecordEntity objects.
		final FirstChargeRecordEntity item = (FirstChargeRecordEntity)getItem(position);
		
		tv_card_num.setText(item.cardon);
		// credit is an int appended to the currency suffix, so 50 shows as "50元".
		tv_money.setText(item.credit+"元");
		
		
		// Only the exact string "Y" counts as used; null, "y" or any other value takes the unused
		// branch.
		if("Y".equals(item.consume)){
			tv_user_type.setText("已使用");
			tv_user_type.setTextColor(tv_user_type.getContext().getResources().getColor(R.color.text_666));
		}else{
			tv_user_type.setText("未使用");
			tv_user_type.setTextColor(tv_user_type.getContext().getResources().getColor(R.color.text_red));
		}
		
		// A new listener replaces the previous one on every bind, so a recycled row always acts on
		// the item it now shows.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 没有使用弹出对话框
				if(!"Y".equals(item.consume)){
					final Dialog dialog = new Dialog(contentView.getContext(),R.style.VagueDialog);
					dialog.setContentView(R.layout.dialog_get_package);
					TextView tv_data = dialog.findViewById(R.id.tv_data);
					Button btn_copy = dialog.findViewById(R.id.btn_copy);
					Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
					
					btn_copy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 拷贝
							ClipboardManager myClipboard; 
							myClipboard = (ClipboardManager) contentView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							// The clip label is null; only the card number text is copied.
							ClipData myClip = ClipData.newPlainText(null, item.cardon);
							myClipboard.setPrimaryClip(myClip);
							ToastUtil.showShort(contentView.getContext(), "复制成功");
						}
					});
					
					tv_data.setText(item.cardon);
					
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
			}
		});
	}
	
	
}
