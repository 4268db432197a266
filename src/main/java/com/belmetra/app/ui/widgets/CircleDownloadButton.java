/*
 * Draws a round button of fixed 32dp size: a light grey ring, a coloured arc over it for download
 * progress while the state is 4, and a filled centre dot whose colour stateColor picks from the
 * state code. setState and setProgress only store their values and invalidate, so the next onDraw
 * shows them.
 */
package com.belmetra.app.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.belmetra.app.utils.DisplayUtils;

/**
 * The round part of CircleDownloadView: a ring whose arc shows the progress while downloading,
 * around a dot coloured by state (status codes of CircleDownloadView).
 */
public class CircleDownloadButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int size;
    private int state;
    private long progress;
    private long total;

    public CircleDownloadButton(Context context) {
        super(context);
        size = DisplayUtils.dip2px(context, 32);
        paint.setStrokeWidth(DisplayUtils.dip2px(context, 3));
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(long progress, long total) {
        this.progress = progress;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always size by size pixels.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // Insetting the ring by half the stroke keeps the 3dp line inside the bounds instead of
        // clipped at the edges.
        rect.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(rect, paint);
        // The total > 0 check avoids dividing by zero. A progress of 25 out of a total of 100
        // sweeps 90 degrees clockwise, starting from the top at -90.
        if (state == 4 && total > 0) {
            paint.setColor(0xFF3385FF);
            canvas.drawArc(rect, -90, 360f * progress / total, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(stateColor());
        // A radius of size/4 gives a 16dp dot inside the 32dp ring.
        canvas.drawCircle(size / 2f, size / 2f, size / 4f, paint);
    }

    private int stateColor() {
        switch (state) {
            case 21:
                return 0xFF2EAA4A; // open
            case 5:
                return 0xFFF08C00; // install
            case 7:
            case 9:
                return 0xFFE03C31; // failed, retry
            case 6:
                return 0xFF8A8A8A; // paused
            case 1:
            case 2:
            case 3:
            case 4:
                return 0xFF9DC3FF; // waiting, running
            default:
                return 0xFF3385FF; // download, update
        }
    }
}
