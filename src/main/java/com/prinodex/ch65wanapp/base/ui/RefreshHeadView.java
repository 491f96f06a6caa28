/*
 * TextView used as the pull-to-refresh header, styled like the footer, with its padding, colour
 * and text set in the constructor.
 */
package com.prinodex.ch65wanapp.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;

/**
 * The list's pull-to-refresh header: a centred "正在刷新..." line.
 */
public class RefreshHeadView extends TextView {

    public RefreshHeadView(Context context) {
        this(context, null);
    }

    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp in pixels, e.g. 24px at density 2.0, cut to an int.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.text_666));
        setText("正在刷新...");
    }
}
