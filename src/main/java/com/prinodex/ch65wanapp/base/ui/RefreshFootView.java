/*
 * TextView used as the load-more footer, set up entirely in code, so it also works when inflated
 * from XML through the two-argument constructor.
 */
package com.prinodex.ch65wanapp.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;

/**
 * The list's load-more footer: a centred "正在加载..." line.
 */
public class RefreshFootView extends TextView {

    public RefreshFootView(Context context) {
        this(context, null);
    }

    public RefreshFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp converted to pixels; at density 3.0 that is 36px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.text_666));
        setText("正在加载...");
    }
}
