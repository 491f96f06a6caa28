package com.prinodex.ch65wanapp.base.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout for lists inside a scroll view; the RecyclerView measures its full content with wrap_content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Vertical, as LinearLayoutManager(Context) is; nothing else differs.
     */
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
