/*
 * Contact screen with a back button and a phone row that calls a fixed number. The row's click
 * handler and onRequestPermissionsResult work as a pair: without CALL_PHONE the handler asks for
 * it and stops, and a grant replays the click, which then dials.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CustomerActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.fl_phont)
    private View fl_phont;
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_customer);
    }

    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fl_phont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away without showing the dialer. It needs the
                // CALL_PHONE permission, so without it the permission is asked for first and the
                // call follows once it is granted.
                if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1; the answer arrives in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                Intent phoneIntent =  new Intent(
                        Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                //启动
                startActivity(phoneIntent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is cancelled. Index 0 is CALL_PHONE, the only
        // permission this screen asks for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Runs the phone handler again, which now passes the permission check and dials.
            fl_phont.performClick();
        }
    }
}
