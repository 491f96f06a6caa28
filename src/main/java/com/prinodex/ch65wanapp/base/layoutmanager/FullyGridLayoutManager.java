package com.prinodex.ch65wanapp.base.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout for grids inside a scroll view; the RecyclerView measures its full content with wrap_content.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * spanCount is the number of columns; nothing else differs from GridLayoutManager.
     */
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
