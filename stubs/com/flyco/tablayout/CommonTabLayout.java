// Stand-in for FlycoTabLayout (com.flyco.tablayout): a row of equal-width tab labels; the selected one is coloured.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {

    /**
     * Fixed colours stand in for the text colours FlycoTabLayout reads from XML attributes.
     */
    private static final int SELECTED = 0xFF2196F3;
    private static final int UNSELECTED = 0xFF666666;

    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty list is accepted here and leaves no tabs, unlike FlycoTabLayout, which throws
     * IllegalStateException for a null or empty list; icons and indicator settings are ignored.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(tabs.get(i).getTabTitle());
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(v -> {
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(Math.min(currentTab, Math.max(0, tabs.size() - 1)));
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setTextColor(i == position ? SELECTED : UNSELECTED);
            tv.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
