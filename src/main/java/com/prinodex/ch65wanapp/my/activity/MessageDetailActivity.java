/*
 * A read-only screen: initData copies the two extras into the text views, initWidget makes the
 * back arrow close it, and nothing is returned to the caller.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows one message: extras "title" and "message".
 */
public class MessageDetailActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_message_detail);
    }

    @Override
    protected void initData() {
        // The intent must carry extras; without any, getExtras() returns null and this line
        // throws.
        tv_title.setText(getIntent().getExtras().getString("title"));
        tv_message.setText(getIntent().getExtras().getString("message"));
    }

    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
