// Stand-in for SwipeToLoadLayout: holds swipe_refresh_header, swipe_target and
// swipe_load_more_footer. The header shows above the target while refreshing (or being pulled
// down), the footer below it while loading more (or being pulled up). A pull of at least the
// header's / footer's height, released, starts refreshing / loading more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private View header, target, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loadingMore, pulling, down;
    private int pull;
    private float downY;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = child("swipe_refresh_header");
        target = child("swipe_target");
        footer = child("swipe_load_more_footer");
        update();
    }

    private View child(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        update();
        if (start && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        boolean start = loadingMore && !this.loadingMore;
        this.loadingMore = loadingMore;
        update();
        if (start && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private static int height(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    // How far the target is moved down (positive) or up (negative).
    private int offset() {
        return refreshing ? height(header) : loadingMore ? -height(footer) : pull;
    }

    private void update() {
        if (header != null) {
            header.setVisibility(refreshing || pull > 0 ? VISIBLE : INVISIBLE);
        }
        if (footer != null) {
            footer.setVisibility(!refreshing && (loadingMore || pull < 0) ? VISIBLE : INVISIBLE);
        }
        // Changes show on the next layout pass with no animation, whereas the library scrolls the
        // target into and out of place.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == target) {
                child.measure(w, MeasureSpec.makeMeasureSpec(
                        height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
            } else {
                child.measure(w, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        0, child.getLayoutParams().height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), right = r - l - getPaddingRight();
        int top = getPaddingTop() + offset();
        if (target != null) {
            target.layout(left, top, right, top + target.getMeasuredHeight());
        }
        if (header != null) {
            header.layout(left, top - height(header), right, top);
        }
        if (footer != null) {
            int bottom = top + height(target);
            footer.layout(left, bottom, right, bottom + height(footer));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    // A pull starts when the finger moves past the touch slop down while the target is at its top,
    // or up while it is at its end.
    private boolean track(MotionEvent e) {
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                pulling = false;
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && !loadingMore && target != null) {
                    down = dy > 0;
                    pulling = down ? dy > touchSlop && !target.canScrollVertically(-1)
                            : dy < -touchSlop && !target.canScrollVertically(1);
                }
                if (pulling) {
                    // The target follows the finger one to one, and header and footer get no move
                    // or release callbacks; the library scales the drag by its drag ratio and
                    // calls the SwipeTrigger methods of header and footer.
                    pull = down ? (int) Math.max(0, dy) : (int) Math.min(0, dy);
                    update();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    int done = pull;
                    pull = 0;
                    boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
                    if (up && done > 0 && done >= Math.max(height(header), touchSlop)) {
                        setRefreshing(true);
                    } else if (up && done < 0 && -done >= Math.max(height(footer), touchSlop)) {
                        setLoadingMore(true);
                    } else {
                        update();
                    }
                }
                break;
        }
        return pulling;
    }
}
