// Stand-in for RoundCornerProgressBar: a rounded grey bar with the rounded progress (out of 100)
// drawn over it in cyan.
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundCornerProgressBar extends View {
    /**
     * Maximum and colours are fixed here and the XML attributes are ignored; in the library,
     * attributes set the maximum, colours and radius.
     */
    private static final float MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        float part = Math.max(0, Math.min(progress / MAX, 1));
        if (part > 0) {
            rect.right = getWidth() * part;
            paint.setColor(Color.parseColor("#1EC8C8"));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
