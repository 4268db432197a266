/*
 * Keeps a radio tab bar and a sliding underline in step with a ViewPager. AndroidAnnotations
 * inflates the layout and injects the tab group, line and container before init runs. init sizes
 * the tabs from the screen width and maps each tab index to its view id. A checked tab moves the
 * pager, and a selected page checks its tab and slides the line. Page events are also forwarded to
 * one optional outside listener.
 */
package com.belmetra.app.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.belmetra.app.R;
import com.belmetra.app.provider.DimenProvider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ui_downloads_page_indicator)
public class DownloadsPagerIndicator extends LinearLayout implements RadioGroup.OnCheckedChangeListener
        , ViewPager.OnPageChangeListener {
    @ViewById(R.id.page_tabs)
    RadioGroup tabs;

    @ViewById(R.id.page_indicator_line)
    ImageView line;

    @ViewById(R.id.container)
    ViewGroup container;

    private ViewPager pager;
    /**
     * The indicator takes the pager's listener slot, so outside code registers here to still
     * receive scroll and selection events.
     */
    private ViewPager.OnPageChangeListener innerPageChangeListener;
    private int lastIndex = 0;
    private int tabItemWidth;
    private boolean hasGetTabItemWidth;
    /**
     * Maps a tab index to its view id, which tabs.check needs in onPageSelected.
     */
    private SparseArray<Integer> idMaps = new SparseArray<Integer>();

    public DownloadsPagerIndicator(Context context) {
        super(context);
    }

    public DownloadsPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Must be called before a tab is checked, since onCheckedChanged uses pager.
        pager.setOnPageChangeListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.innerPageChangeListener = onPageChangeListener;
    }

    @AfterViews
    void init() {
        if (!isInEditMode()) {
            // For example, a 1080-wide screen with 20 padding on each side leaves 1040, and four
            // tabs then get 260 each.
            int containerWidth = DimenProvider.getInstance().getScreenSize()[0]
                    - container.getPaddingLeft() - container.getPaddingRight();
            tabItemWidth = (int) ((float)containerWidth / tabs.getChildCount());

            for (int i = 0; i < tabs.getChildCount(); i++) {
                View view = tabs.getChildAt(i);
                // The tag holds the index so onCheckedChanged can turn a checked id back into a
                // page position.
                view.setTag(i);
                idMaps.put(i, view.getId());
            }

            tabs.setOnCheckedChangeListener(this);
            line.getLayoutParams().width = tabItemWidth;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View view = findViewById(checkedId);
        int position = (int) view.getTag();
        // The resulting onPageSelected checks the id that is already checked, which RadioGroup
        // ignores, so the two listeners do not loop.
        pager.setCurrentItem(position);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (innerPageChangeListener != null) {
            innerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {

        if (!hasGetTabItemWidth) {
            // While the flag is false, the first tab's laid-out width replaces the estimate from
            // init.
            tabItemWidth = tabs.getChildAt(0).getWidth();
        }

        // Requires a tab for every page position; otherwise get returns null and unboxing fails.
        tabs.check(idMaps.get(position));
        if (lastIndex != position) {
            int delta = (position - lastIndex) * tabItemWidth;
            // The line slides from lastIndex to position: with width 260, moving from 1 to 3 gives
            // delta 520 and runs from 260 to 780.
            TranslateAnimation animation = new TranslateAnimation(lastIndex * tabItemWidth
                    , (lastIndex * tabItemWidth) + delta, 0, 0);
            animation.setDuration(300);
            // Keeps the line at its end position after the animation.
            animation.setFillAfter(true);
            startLineAnimation(animation);
        }
        lastIndex = position;

        if (innerPageChangeListener != null) {
            innerPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (innerPageChangeListener != null) {
            innerPageChangeListener.onPageScrollStateChanged(state);
        }
    }


    @UiThread(delay = 50)
    void startLineAnimation(Animation animation) {
        line.startAnimation(animation);
    }
}
