/*
 * Central place for opening screens. Each public field holds one screen's Class, so callers pass
 * BaseUIHelper.X as the cls argument of LaucherAcitivity instead of importing the screen.
 * LaucherAcitivity builds the intent, copies the optional bundle into its extras and adds the flag
 * that a non-Activity context needs.
 */
package com.prinodex.ch65wanapp.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinodex.ch65wanapp.firstrecharge.activity.FirstRechargeDetailActivity;
import com.prinodex.ch65wanapp.game.activity.GameDetailActivity;
import com.prinodex.ch65wanapp.game.activity.H5GameActivity;
import com.prinodex.ch65wanapp.game.activity.MobileGameActivity;
import com.prinodex.ch65wanapp.main.activity.WebActivity;
import com.prinodex.ch65wanapp.my.activity.AccountActivity;
import com.prinodex.ch65wanapp.my.activity.CropActivity;
import com.prinodex.ch65wanapp.my.activity.FirstChargeRecordActivity;
import com.prinodex.ch65wanapp.my.activity.GameDownloadActivity;
import com.prinodex.ch65wanapp.my.activity.MessageActivity;
import com.prinodex.ch65wanapp.my.activity.MessageDetailActivity;
import com.prinodex.ch65wanapp.my.activity.MyInfoActivity;
import com.prinodex.ch65wanapp.my.activity.SelectPathActivity;
import com.prinodex.ch65wanapp.my.activity.SettingActivity;
import com.prinodex.ch65wanapp.my.activity.CustomerActivity;
import com.prinodex.ch65wanapp.packages.activity.PackageActivity;
import com.prinodex.ch65wanapp.packages.activity.PackageInfoActivity;
import com.prinodex.ch65wanapp.packages.activity.SingeGamePackagelActivity;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.prinodex.ch65wanapp.search.activity.SearchResultActivity;

public class BaseUIHelper {
    /**
     * MainActivity is written with its full name because it is not among the imports; each other
     * field names its imported screen class.
     */
    public static final Class MainActivity = com.prinodex.ch65wanapp.main.activity.MainActivity.class;
    public static final Class MobileGameActivity = MobileGameActivity.class;
    public static final Class H5GameActivity = H5GameActivity.class;
    public static final Class GameDetailActivity = GameDetailActivity.class;
    public static final Class SearchActivity = SearchActivity.class;
    public static final Class SearchResultActivity = SearchResultActivity.class;
    public static final Class GameDownloadActivity = GameDownloadActivity.class;
    public static final Class WebActivity = WebActivity.class;
    public static final Class AccountActivity = AccountActivity.class;
    public static final Class MyInfoActivity = MyInfoActivity.class;
    public static final Class MessageActivity = MessageActivity.class;
    public static final Class MessageDetailActivity = MessageDetailActivity.class;
    public static final Class SettingActivity = SettingActivity.class;
    public static final Class CustomerActivity = CustomerActivity.class;
    public static final Class SelectPathActivity = SelectPathActivity.class;
    public static final Class FirstChargeRecordActivity = FirstChargeRecordActivity.class;
    public static final Class FirstRechargeDetailActivity = FirstRechargeDetailActivity.class;
    public static final Class PackageActivity = PackageActivity.class;
    public static final Class PackageInfoActivity = PackageInfoActivity.class;
    public static final Class SingeGamePackagelActivity = SingeGamePackagelActivity.class;
    public static final Class CropActivity = CropActivity.class;

    /**
     * Starts the screen with the bundle as its extras (bundle may be null).
     */
    public static void LaucherAcitivity(Context context, Bundle bundle, Class cls) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            // The bundle's entries are copied into the intent's extras; with a null bundle the
            // screen starts with no extras.
            intent.putExtras(bundle);
        }
        // Starting a screen from an Application or Service context needs FLAG_ACTIVITY_NEW_TASK,
        // since such a context has no task for the new screen to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
