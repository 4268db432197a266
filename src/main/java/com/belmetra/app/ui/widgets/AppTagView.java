/*
 * Shows an app's flags as a horizontal row of small white-on-color rounded labels. setApp clears
 * the row and rebuilds it on each call, adding labels in a fixed order (gifts, crack category, bt,
 * debut) for each condition that holds. Each label is a TextView from createTextView whose margin
 * is adjusted before it is added.
 */
package com.belmetra.app.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetra.app.bean.App;
import com.belmetra.app.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AppTagView extends LinearLayout {

    public AppTagView(Context context) {
        this(context, null);
    }

    public AppTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setApp(App app) {
        // Clearing first keeps labels from piling up when the same view is bound again for another
        // app.
        removeAllViews();
        List<Tag> tags = new ArrayList<>();
        if (app.getGifts() > 0) {
            tags.add(new Tag(0xFFFAB131, "礼包"));
        }
        if (app.getCrackCatId() > 0) {
            tags.add(new Tag(0xFF52CB48, "破解"));
        }
        if (app.isBt()) {
            tags.add(new Tag(0xFFD762FE, "变态"));
        }
        if (app.isDebut()) {
            tags.add(new Tag(0xFFFF4E53, "首发"));
        }
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            TextView tv = createTextView(tag.color, tag.text);
            // The cast holds because createTextView always sets LinearLayout params, and the
            // margin is set before addView so it takes effect.
            LayoutParams params = (LayoutParams) tv.getLayoutParams();
            // With three labels, the first two get a 3dp right margin and the last none, leaving
            // no gap at the row's end.
            if (i < tags.size() - 1) {
                params.rightMargin = dip2px(3);
            }
            addView(tv);
        }
    }

    private GradientDrawable createDrawable(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // Rounded corners of 5dp, converted to pixels for the current screen density.
        bg.setCornerRadius(DisplayUtils.dip2px(getContext(), 5));
        return bg;
    }

    private TextView createTextView(int color, String text) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setPadding(dip2px(2), dip2px(1), dip2px(2), dip2px(1));
        tv.setBackgroundColor(color);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundDrawable(createDrawable(color));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * Pairs a label color with its text until the TextViews are built.
     */
    private class Tag {
        int color;
        String text;

        public Tag(int color, String text) {
            this.color = color;
            this.text = text;
        }
    }

    /**
     * Converts dp to pixels through DisplayUtils using this view's context.
     */
    private int dip2px(int value) {
        return DisplayUtils.dip2px(getContext(), value);
    }
}
