/*
 * Turns asynchronous JSON replies into two hooks, onResultCallBack and onShowResultToast, which
 * subclasses override. A reply counts as success only when its status field is 1. The data field
 * is passed as a string, or as an empty string when it is absent.
 */
package com.prinodex.ch65wanapp.base.http;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ResponseHandler extends JsonHttpResponseHandler {

	public static final String DATA = "data";
	public static final String STATE_CODE = "status";
	public static final String STATE_MSG = "message";
	public static final int MSG_SUCCESS = 0;
	public static final String CHARSET_DEFAULT = "UTF-8";

	String url;
	public void setUrl(String url){
		this.url=url;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		
		if(response !=null){

			System.out.println(url+"?"+response.toString());
			try {
				
				// A null response gets no callback at all, while a response without status gets a
				// failure callback and no toast. getInt accepts a numeric string such as "1", but
				// other text throws and is only printed. Any exception from the hooks is also only
				// printed, and it skips the toast.
				if(response.isNull(STATE_CODE)==false){
					int stateCode=response.getInt(STATE_CODE);
					
					// 状态码为1表示成功
					if(stateCode == 1){
						if(response.isNull(DATA)==false){
							
							String data = response.getString(DATA);
							
							onResultCallBack(true, data, response);
							if(response.isNull(STATE_MSG) == false){
								onShowResultToast(true, response.getString(STATE_MSG));
							}else{
								onShowResultToast(true, "");
							}
						}else{
							onResultCallBack(true, "", response);
							if(response.isNull(STATE_MSG) == false){
								onShowResultToast(true, response.getString(STATE_MSG));
							}else{
								onShowResultToast(true, "");
							}
						}
					}else{
						onResultCallBack(false, "", response);
						if(response.isNull(STATE_MSG) == false){
							onShowResultToast(false, response.getString(STATE_MSG));
						}else{
							onShowResultToast(false, "");
						}
					}
				}else{
					onResultCallBack(false, "", response);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Unlike onSuccess, the toast comes before the callback here, and only when a message
		// exists. With no body, the callback gets a null response followed by a fixed
		// network-error toast.
		if(errorResponse != null){
			try {
				if(errorResponse.isNull(STATE_MSG) == false){
					onShowResultToast(false, errorResponse.getString(STATE_MSG));
				}
				onResultCallBack(false, "", errorResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				onResultCallBack(false, "", null);
				onShowResultToast(false, "网络异常,请检查网络");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//返回json 接口返回结果
	public void onResultCallBack(boolean isSuccess,String data,JSONObject response){
		
	}
	//是否未登录
	public void isNotLogin(JSONObject response){
		
	}
	//返回json 接口返回状态信息
	public void onShowResultToast(boolean isSuccess, String stateMsg){
		
	}

}
