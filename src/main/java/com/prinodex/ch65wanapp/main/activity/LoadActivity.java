/*
 * Splash screen that opens the main screen at once, sets the app context's isInto flag, finishes
 * itself and then starts a background login from stored credentials.
 */
package com.prinodex.ch65wanapp.main.activity;

import android.text.TextUtils;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.my.entity.OtherLogin;

public class LoadActivity extends PSActivity {

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_load);
	}

	@Override
	protected void initData() {
		BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.MainActivity);
		CHAppContext.getAppContext().isInto=true;
		// finish() only asks for the activity to close, so context is still usable for the login
		// calls made just after it.
		finish();
		judgeAccount();
	}

	// Log in again in the background with whichever stored account is present
	private void judgeAccount() {
		SharedPreferencesUtils spf = SharedPreferencesUtils.getInstance();
		// Checks run in a fixed order: username, then unionid, then Weibo uid. Only the first
		// non-empty one is used, and if all are empty no request is sent.
		if (!TextUtils.isEmpty(spf.getUsername())) {
			HttpApi.Login(context, spf.getUsername(), spf.getPassword(), false);
		}else if (!TextUtils.isEmpty(spf.getUnionid())) {
			OtherLogin entity = new OtherLogin();
			entity.unionid = spf.getUnionid();
			HttpApi.LoginByWeixin(context, entity, false);
		}else if (!TextUtils.isEmpty(spf.getWeiboUid())) {
			OtherLogin entity = new OtherLogin();
			entity.uid = spf.getWeiboUid();
			HttpApi.LoginByWeibo(context, entity, false);
		}
	}
}
