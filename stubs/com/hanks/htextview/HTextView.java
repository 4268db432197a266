// Stand-in for HTextView (com.hanks:htextview): a TextView whose animateText sets the new text and fades it in.
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class HTextView extends TextView {

    private HTextViewType type;

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimateType(HTextViewType type) {
        this.type = type;
    }

    public void animateText(CharSequence text) {
        setText(text);
        if (type != null) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(400);
            startAnimation(fade);
        }
    }
}
