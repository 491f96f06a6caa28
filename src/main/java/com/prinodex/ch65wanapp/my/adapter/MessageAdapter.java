/*
 * Lists messages by title. Tapping a row opens the message detail screen with the title and body
 * passed in a bundle. The delete icon opens a confirm dialog. Its confirm button sends an HTTP GET
 * carrying the message id and a delete action, then closes the dialog at once without waiting for
 * the reply. On a successful reply it calls the adapter callback with event code 1.
 */
package com.prinodex.ch65wanapp.my.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.my.entity.MessageEntity;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageAdapter extends RecyclerAdapter {

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_message, parent , false);
		return convertView;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		final MessageEntity item = (MessageEntity)getItem(position);
		TextView tv_title = holder.getView(R.id.tv_title);
		ImageView iv_detele = holder.getView(R.id.iv_detele);
		
		final View contentView = holder.getConvertView();
		tv_title.setText(item.title);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消息详情
				Bundle bundle = new Bundle();
				bundle.putString("title", item.title);
				bundle.putString("message", item.message);
				// The detail screen receives the values under the keys title and message.
				BaseUIHelper.LaucherAcitivity(contentView.getContext(), bundle, BaseUIHelper.MessageDetailActivity);
			}
		});
		
		iv_detele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除
				final Dialog dialog = new Dialog(contentView.getContext(), R.style.VagueDialog);
				dialog.setContentView(R.layout.dialog_confirm);
				TextView tv_data = dialog.findViewById(R.id.tv_data);
				TextView btn_confirm = dialog.findViewById(R.id.btn_confirm);
				TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
				tv_data.setText("是否确定删除该条消息");
				
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				btn_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确定
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", item.id);
						map.put("act", "delete");
						// The request is asynchronous: the dialog is dismissed before the reply
						// arrives, and a failed reply produces no callback and no message to the
						// user.
						HttpApi.generalGet("http://www.gameportal.example//mtouch/sdk/messages.php", map, new ResponseHandler() {
							@Override
							public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
								if(isSuccess){
									// 修改状态
									getCallback().execute(new BaseAdapterEvent(1, null));
								}
							}
						});
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

}
