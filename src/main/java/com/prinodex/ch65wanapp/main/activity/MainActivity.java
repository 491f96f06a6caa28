/*
 * Hosts the four bottom tabs and swaps their fragments in one shared container, fl_content. Each
 * tab fragment is built once in initData and then kept: switching hides the current one and shows
 * or adds the chosen one. The tab icons and label colours are reset and re-highlighted on every
 * switch. A version check starts after setup, and a double back-press within two seconds closes
 * the app.
 */
package com.prinodex.ch65wanapp.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.util.CookieUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.main.fragment.FirstRechargeFragment;
import com.prinodex.ch65wanapp.main.fragment.HomeFragment;
import com.prinodex.ch65wanapp.main.fragment.MyFragment;
import com.prinodex.ch65wanapp.main.fragment.PackageFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

public class MainActivity extends PSActivity {
	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;
	@ViewInject(R.id.iv_package)
	private ImageView iv_package;
	@ViewInject(R.id.iv_first_recharge)
	private ImageView iv_first_recharge;
	@ViewInject(R.id.iv_my)
	private ImageView iv_my;

	@ViewInject(R.id.ll_home)
	private LinearLayout ll_home;
	@ViewInject(R.id.ll_package)
	private LinearLayout ll_package;
	@ViewInject(R.id.ll_first_recharge)
	private LinearLayout ll_first_recharge;
	@ViewInject(R.id.ll_my)
	private LinearLayout ll_my;

	@ViewInject(R.id.tv_home)
	private TextView tv_home;
	@ViewInject(R.id.tv_package)
	private TextView tv_package;
	@ViewInject(R.id.tv_first_recharge)
	private TextView tv_first_recharge;
	@ViewInject(R.id.tv_my)
	private TextView tv_my;

	private HomeFragment mHomeFragment;
	/**
	 * Public, unlike the other three tab fragments, so code holding this activity can reach the
	 * package tab directly.
	 */
	public PackageFragment mPackageFragment;
	private FirstRechargeFragment mFirstRechargeFragment;
	private MyFragment mMyFragment;

	/**
	 * Tab ids passed to setFragmentChange; any other value matches no case.
	 */
	public static final int HOME = 1;
	public static final int Package = 2;
	public static final int FirstRecharge = 3;
	public static final int My = 4;
	private int nowFragment;
	private FragmentManager fm;
	/**
	 * Static, so the last back-press time is kept across instances of this activity. It starts at
	 * 0, so the first press always shows the prompt.
	 */
	private static long exitTime;
	/**
	 * The only fragment hidden at the start of a switch. It is null until the first switch, so
	 * nothing is hidden then.
	 */
	private Fragment currentFragment;

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initData() {
		mHomeFragment = new HomeFragment();
		mPackageFragment = new PackageFragment();
		mFirstRechargeFragment = new FirstRechargeFragment();
		mMyFragment = new MyFragment();
		fm = getSupportFragmentManager();
		// The My tab is added first and then hidden by the Home switch. This leaves MyFragment
		// attached in the background while Home shows at startup.
		setFragmentChange(My);
		setFragmentChange(HOME);
		HttpApi.getNewVersion(context, null);
	}

	@Override
	protected void initWidget() {
		ll_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFragmentChange(HOME);
			}
		});
		ll_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFragmentChange(Package);
			}
		});
		ll_first_recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFragmentChange(FirstRecharge);
			}
		});
		ll_my.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFragmentChange(My);
			}
		});
	}

	/**
	 * Every tab is first set to its inactive icon and gray text, then the chosen tab is
	 * highlighted. For an unknown type, all tabs stay gray and the current fragment is hidden.
	 * currentFragment keeps its old value, so the container is left empty.
	 */
	public void setFragmentChange(int type) {
		iv_home.setImageResource(R.drawable.ic_home1);
		iv_package.setImageResource(R.drawable.ic_package1);
		iv_first_recharge.setImageResource(R.drawable.ic_charge1);
		iv_my.setImageResource(R.drawable.ic_my1);

		tv_home.setTextColor(getResources().getColor(R.color.light_gray));
		tv_package.setTextColor(getResources().getColor(R.color.light_gray));
		tv_first_recharge.setTextColor(getResources().getColor(R.color.light_gray));
		tv_my.setTextColor(getResources().getColor(R.color.light_gray));
		FragmentTransaction ft = fm.beginTransaction();
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		switch (type) {
			case HOME:
				iv_home.setImageResource(R.drawable.ic_home2);
				tv_home.setTextColor(getResources().getColor(R.color.cyan));
				currentFragment = mHomeFragment;
				// A fragment is added to the container only on its first selection. After that it
				// is only shown, so its view and state survive tab switches.
				if (mHomeFragment.isAdded()) {
					ft.show(mHomeFragment);
				}else{
					ft.add(R.id.fl_content,mHomeFragment);
				}
				break;
			case Package:
				iv_package.setImageResource(R.drawable.ic_package2);
				tv_package.setTextColor(getResources().getColor(R.color.cyan));
				currentFragment = mPackageFragment;
				if (mPackageFragment.isAdded()) {
					ft.show(mPackageFragment);
				}else{
					ft.add(R.id.fl_content,mPackageFragment);
				}
				break;
			case FirstRecharge:
				iv_first_recharge.setImageResource(R.drawable.ic_charge2);
				tv_first_recharge.setTextColor(getResources().getColor(R.color.cyan));
				currentFragment = mFirstRechargeFragment;
				if (mFirstRechargeFragment.isAdded()) {
					ft.show(mFirstRechargeFragment);
				}else{
					ft.add(R.id.fl_content,mFirstRechargeFragment);
				}
				break;
			case My:
				iv_my.setImageResource(R.drawable.ic_my2);
				tv_my.setTextColor(getResources().getColor(R.color.cyan));
				currentFragment = mMyFragment;
				if (mMyFragment.isAdded()) {
					ft.show(mMyFragment);
				}else{
					ft.add(R.id.fl_content,mMyFragment);
				}
				break;
		}
		// Allows the commit even after the activity's state has been saved, where commit() would
		// throw. Any such change may then be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	// State is deliberately not saved
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	private void exitApp() {
		// Back twice within 2000 ms exits. For example, a press at t shows the prompt and stores
		// t. A press at t+1500 gives 1500, which is not above 2000, so the app closes. A press at
		// t+2500 only prompts again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showShort(context, "再按一次退出该应用");
			exitTime = System.currentTimeMillis();
		}else{
			CookieUtils.CloseApp(context);
			// A logout event is posted so other listeners can react to the exit before this screen
			// finishes.
			EventBus.getDefault().post(new BaseEvent(BaseEvent.LOGOUT, null));
			finish();
		}
	}

}
