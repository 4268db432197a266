/*
 * Checks two layout widgets without a server. LoadingLayout must keep exactly one direct child
 * visible as it moves between the loading, empty and content states. FlowLayout must wrap a child
 * that would overflow its row. visibleChildren counts direct children whose own visibility is
 * VISIBLE, whatever their type.
 */
package com.belmetra.app.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmetra.app.R;
import com.belmetra.app.ui.widgets.loading.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadingLayoutShowsOneStateAtATime() {
        LoadingLayout layout = (LoadingLayout) LayoutInflater.from(context).inflate(R.layout.include_common_listview, null);
        View list = layout.findViewById(R.id.lv);
        // Builds the loading, empty and error children that the show calls switch between.
        layout.makeDefaultViews();

        layout.showLoadingView();
        assertFalse(layout.isShowContentView());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(1, visibleChildren(layout));

        // The empty view's default text is 暂无内容.
        layout.showEmptyView();
        assertEquals("暂无内容", ((android.widget.TextView) layout.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(1, visibleChildren(layout));

        layout.showContentView();
        assertTrue(layout.isShowContentView());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, visibleChildren(layout));
    }

    @Test
    public void flowLayoutStartsANewRowWhenAChildDoesNotFit() {
        FlowLayout flow = new FlowLayout(context);
        for (int i = 0; i < 3; i++) {
            View child = new View(context);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(40, 20);
            lp.rightMargin = 5;
            flow.addView(child, lp);
        }
        // Width 100: child 0 spans 0–40 plus a 5 margin, so child 1 starts at 45 and ends at 85,
        // leaving x at 90. Child 2 would need 90 + 40 = 130 > 100, so it moves to a new row at top
        // 20, giving a height of 20 + 20 = 40.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        assertEquals(40, flow.getMeasuredHeight());
        assertEquals(45, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(20, flow.getChildAt(2).getTop());
    }

    private static int visibleChildren(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }
}
