// Stand-in for progressroundbutton (com.xiaochen.progressroundbutton): a rounded button that draws
// its text over a progress fill. NORMAL fills it whole; DOWNLOADING fills progress (0..100).
package com.xiaochen.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colours are fixed constants, and the attribute set is only passed to View. The library's own
 * button reads its colours, radius and text size from XML attributes and animates changes of
 * state, which this one draws at once.
 */
public class AnimDownloadProgressButton extends View {

    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;

    private static final int MAIN = 0xFF3385FF;
    private static final int LIGHT = 0xFFD6E4FF;
    private static final int DARK_TEXT = 0xFF1A4C99;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private CharSequence currentText = "";
    private float radius;
    private float progress;
    private int state = NORMAL;

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        radius = 4 * density;
        setClickable(true);
    }

    public void setCurrentText(CharSequence text) {
        currentText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public CharSequence getCurrentText() {
        return currentText;
    }

    /** Sets progress and shows text followed by the whole percent, e.g. "暂停 42%". */
    public void setProgressText(String text, float progress) {
        setProgress(progress);
        setCurrentText(text + (int) this.progress + "%");
    }

    public void setButtonRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (paint.measureText(currentText.toString()) + paint.getTextSize() * 2);
        int h = (int) (paint.getTextSize() * 2.2f);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        boolean partial = state == DOWNLOADING;
        paint.setColor(partial ? LIGHT : MAIN);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (partial && progress > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            paint.setColor(MAIN);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        paint.setColor(partial ? DARK_TEXT : 0xFFFFFFFF);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(currentText.toString(), getWidth() / 2f, y, paint);
    }
}
