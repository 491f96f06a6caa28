/*
 * Shows a mixed gift list with two kinds of row, ordinary gifts and first-recharge gifts, told
 * apart by whether first_name is empty. getItemViewType picks the kind, getHolderView inflates the
 * matching layout, and onBindViewHolder asks getItemViewType again so it fills the views that
 * layout holds. Both kinds have a claim action: a logged-out user is sent to the account screen,
 * otherwise a GET request is made and, on success, the returned code appears in a dialog with copy
 * and cancel buttons. Tapping the row body opens a detail screen for the gift.
 */
package com.prinodex.ch65wanapp.packages.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.find.entity.FirstChargeEntity;
import com.prinodex.ch65wanapp.packages.entity.PackageListEntity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包列表适配器
 * 
 */
public class PackageListAdapter extends RecyclerAdapter {

	/**
	 * An empty or null first_name gives type 0, an ordinary gift; any other text gives type 1, a
	 * first-recharge gift.
	 */
	@Override
	public int getItemViewType(int position) {
		PackageListEntity.Card item = (PackageListEntity.Card) getItem(position);
		// 判断是否是首充礼包
		if (TextUtils.isEmpty(item.first_name)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getHolderView(ViewGroup parent, int viewType) {
		View convertView;
		LayoutInflater mInflater = LayoutInflater
				.from(parent.getContext());
		// Type 0 inflates the ordinary gift row; any other value, which from getItemViewType can
		// only be 1, inflates the first-recharge row.
		if (viewType == 0) {
			convertView = mInflater.inflate(
					R.layout.listitem_package_list, parent, false);
		} else {
			convertView = mInflater.inflate(
					R.layout.listitem_package_first_recharge, parent, false);
		}
		return convertView;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		final PackageListEntity.Card item = (PackageListEntity.Card) getItem(position);
		// This asks getItemViewType again rather than caching the type, so the branch always
		// agrees with the layout getHolderView inflated. The two branches look up different view
		// ids.
		if (getItemViewType(position) == 0) {

			final View contentView = holder.getConvertView();

			ImageView iv_game = holder.getView(R.id.iv_game);
			TextView tv_game_name = holder.getView(R.id.tv_game_name);
			TextView tv_content = holder.getView(R.id.tv_content);
			TextView tv_type = holder.getView(R.id.tv_type);
			ImageView iv_get = holder.getView(R.id.iv_get);

			iv_game.setImageResource(R.drawable.ic_default);
			BitmapUtils.loadImage(item.mico_img, iv_game, null);// 加载图片
			tv_game_name.setText(item.game_title + item.categoryname);
			if ("12".equals(item.focos)) {
				tv_type.setText("[手游]");
			} else {
				tv_type.setText("[H5]");
			}

			// time starts at 0, so a null or unparsable Etime leaves it at 0 and the gift is
			// treated as ended below.
			long time = 0;
			try {
				time = Long.parseLong(item.Etime) * 1000 - System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// At or past the end time (time <= 0) the button shows the ended image and only shows
			// a toast; otherwise it shows the claim image and claims on tap. Both branches set a
			// listener, so a recycled row never keeps the other state's behaviour.
			if (time <= 0) {

				iv_get.setImageResource(R.drawable.ic_package_end);
				iv_get.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtil.showShort(contentView.getContext(), "已结束，无法领取");
					}
				});
			} else {
				iv_get.setImageResource(R.drawable.ic_package_get);
				iv_get.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Login state is read when the button is tapped, not when the row is
						// bound, so a user who logs in after the list was drawn can claim without
						// a rebind.
						if (!CHAppContext.getAppContext().isLogin) {
							BaseUIHelper.LaucherAcitivity(
									contentView.getContext(), null,
									BaseUIHelper.AccountActivity);
						} else {
							// The request names the card by sid and gameid and by the card's own
							// id as cardproperty, with getNewbieCard set to true.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("sid", item.sid);
							map.put("gameid", item.gameid);
							map.put("cardproperty", item.id);
							map.put("getNewbieCard", "true");
							HttpApi.generalGet("https://www.gamesite.example/games/card_functions.php", map,
									new ResponseHandler() {

										// This hook is left empty, so it raises no toast for this
										// request; the failure text is shown from onResultCallBack
										// instead.
										@Override
										public void onShowResultToast(
												boolean isSuccess,
												String stateMsg) {

										}

										@Override
										public void onResultCallBack(
												boolean isSuccess, String data,
												JSONObject response) {
											if (isSuccess) {
												try {

													// On success the code is read from the response's
													// card field. If that field is missing,
													// JSONException is caught and no dialog appears.
													final String card = response
															.getString("card");
													// The dialog is built from the row's context, so it
													// belongs to the screen that hosts the list.
													final Dialog dialog = new Dialog(
															contentView.getContext(),
															R.style.VagueDialog);
													dialog.setContentView(R.layout.dialog_get_package);
													TextView tv_data = dialog
															.findViewById(R.id.tv_data);
													Button btn_copy = dialog
															.findViewById(R.id.btn_copy);
													Button btn_cancel = dialog
															.findViewById(R.id.btn_cancel);
													// Copy puts the claimed code on the clipboard as
													// plain text with no label and confirms with a
													// toast; the dialog stays open until cancel is
													// pressed.
													btn_copy.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															ClipboardManager myClipboard;
															myClipboard = (ClipboardManager) contentView
																	.getContext()
																	.getSystemService(
																			Context.CLIPBOARD_SERVICE);
															ClipData myClip;
																														myClip = ClipData
																	.newPlainText(
																			null,
																			card);
															myClipboard
																	.setPrimaryClip(myClip);
															ToastUtil
																	.showShort(
																			contentView
																					.getContext(),
																			"复制成功");
														}
													});
													tv_data.setText(card);
													btn_cancel
															.setOnClickListener(new View.OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	dialog.dismiss();
																}
															});
													dialog.show();

												} catch (JSONException e) {
													e.printStackTrace();
												}
											} else {
												try {
													// On failure the same card field is read, and its
													// text is shown as the toast message.
													String message = response
															.getString("card");
													ToastUtil.showShort(
															contentView
																	.getContext(),
															message);
												} catch (JSONException e) {

													e.printStackTrace();
												}

											}

										}
									});

						}
					}
				});
			}
			tv_content.setText(item.instrut);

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
					bundle.putString("img", item.mico_img);
					BaseUIHelper.LaucherAcitivity(contentView.getContext(),
							bundle, BaseUIHelper.PackageInfoActivity);

				}
			});
		} else {
			final View contentView = holder.getConvertView();

			ImageView iv_game = holder.getView(R.id.iv_game);
			TextView tv_game_name = holder.getView(R.id.tv_game_name);
			TextView tv_package_name = holder.getView(R.id.tv_package_name);
			Button btn_goto = holder.getView(R.id.btn_goto);

			BitmapUtils.loadImage(item.mico_img, iv_game, null);// 加载图片
			tv_game_name.setText(item.game_title);
			tv_package_name.setText(item.first_name);
			btn_goto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// This uses the same login gate as the ordinary claim: logged-out users go to
					// the account screen with no extras.
					if (!CHAppContext.getAppContext().isLogin) {
						BaseUIHelper.LaucherAcitivity(contentView.getContext(),
								null, BaseUIHelper.AccountActivity);
					} else {
						// This claim is keyed by the logged-in username and the gift's first_code
						// rather than by card ids.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("user", CHAppContext.getAppContext().username);
						map.put("getNewbie", "true");
						map.put("code", item.first_code);
						HttpApi.generalGet("https://www.gamesite.example//mtouch/sdk/omcard_ajax.php", map,
								new ResponseHandler() {

									@Override
									public void onShowResultToast(
											boolean isSuccess, String stateMsg) {
										// Only failures are shown here, as a toast of the
										// handler's stateMsg; success is handled in
										// onResultCallBack.
										if (!isSuccess) {
											ToastUtil.showShort(
													contentView.getContext(),
													stateMsg);
										}
									}

									@Override
									public void onResultCallBack(
											boolean isSuccess, String data,
											JSONObject response) {
										if (isSuccess) {
											// Gson maps the raw data string onto
											// FirstChargeEntity, and its cardon field is the code
											// that is shown and copied.
											final FirstChargeEntity entity = GsonUtil
													.getData(data,
															FirstChargeEntity.class);

											final Dialog dialog = new Dialog(
													contentView.getContext(),
													R.style.VagueDialog);
											dialog.setContentView(R.layout.dialog_get_package);
											TextView tv_data = dialog
													.findViewById(R.id.tv_data);
											Button btn_copy = dialog
													.findViewById(R.id.btn_copy);
											Button btn_cancel = dialog
													.findViewById(R.id.btn_cancel);
											btn_copy.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													ClipboardManager myClipboard;
													myClipboard = (ClipboardManager) contentView
															.getContext()
															.getSystemService(
																	Context.CLIPBOARD_SERVICE);
													ClipData myClip;
																										myClip = ClipData
															.newPlainText(
																	null, entity.cardon);
													myClipboard
															.setPrimaryClip(myClip);
													ToastUtil
															.showShort(
																	contentView
																			.getContext(),
																	"复制成功");
												}
											});
											tv_data.setText(entity.cardon);
											btn_cancel
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog.dismiss();
														}
													});
											dialog.show();
										}
									}
								});
					}
				}
			});

			// The row body opens the first-recharge detail screen with only first_name and
			// first_code, not the card ids used for ordinary gifts.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("first_name", item.first_name);
					bundle.putString("first_code", item.first_code);
					BaseUIHelper.LaucherAcitivity(
							contentView.getContext(),
							bundle,
							BaseUIHelper.FirstRechargeDetailActivity);

				}
			});
		}

	}
}
