// Stand-in for the Android support library's LinearLayoutManager: a vertical list (rows of
// spanCount equal columns, one for a list), each row as tall as its tallest item.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    int spanCount = 1;

    public LinearLayoutManager(Context context) {
    }

    @Override
    public int layoutRows(RecyclerView parent, int width, boolean place) {
        Rect insets = new Rect();
        int count = parent.getChildCount();
        int top = 0;
        // Every child is measured on each pass, and placed when place is true, with rows always
        // stacked vertically; the library's managers lay out only the children that fit on screen,
        // and LinearLayoutManager can also run horizontally.
        for (int first = 0; first < count; first += spanCount) {
            int rowHeight = 0;
            for (int i = first; i < first + spanCount && i < count; i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                parent.getItemOffsets(child, insets);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                int left = width * (i - first) / spanCount;
                int right = width * (i - first + 1) / spanCount;
                int vertical = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
                child.measure(ViewGroup.getChildMeasureSpec(
                                View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                                insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width),
                        ViewGroup.getChildMeasureSpec(
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                vertical, lp.height));
                if (place) {
                    int x = parent.getPaddingLeft() + left + insets.left + lp.leftMargin;
                    int y = parent.getPaddingTop() + top + insets.top + lp.topMargin;
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                }
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + vertical);
            }
            top += rowHeight;
        }
        return top;
    }
}
