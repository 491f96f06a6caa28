/*
 * Fills a PSActivity with an in-app browser: setRootView supplies the layout holding the injected
 * views, initData reads the extras, sets up the WebView and starts loading, and initWidget makes
 * the back arrow close the screen.
 */
package com.prinodex.ch65wanapp.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows a web page (extra "url") under a title bar (extra "title", else the page's own title).
 */
public class WebActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.wv_content)
    private WebView wv_content;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Final so the chrome client below can check it; a missing or empty title leaves the bar
        // to the page's title.
        final String title = bundle.getString("title");
        tv_title.setText(title);
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView instead of leaving for another app;
                // returning true tells the view the load is already handled.
                view.loadUrl(url);
                return true;
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    tv_title.setText(pageTitle);
                }
            }
        });
        // Loading starts only after both clients are set, so the first page's title and links pass
        // through them.
        wv_content.loadUrl(HttpApi.serverUrl(bundle.getString("url")));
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
