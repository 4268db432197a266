// Stand-in for recycler-itemdecoration (com.github.magiepooh): a vertical list divider that draws
// a drawable under each row whose view type was given to type(...).
package com.github.magiepooh.recycleritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemDecorations {

    public static Builder vertical(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final SparseArray<Drawable> drawables = new SparseArray<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder type(int viewType, int drawableRes) {
            drawables.put(viewType, ContextCompat.getDrawable(context, drawableRes));
            return this;
        }

        public RecyclerView.ItemDecoration create() {
            return new Divider(drawables.clone());
        }
    }

    private static class Divider extends RecyclerView.ItemDecoration {
        private final SparseArray<Drawable> drawables;

        Divider(SparseArray<Drawable> drawables) {
            this.drawables = drawables;
        }

        private Drawable of(View child, RecyclerView parent) {
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            return holder == null ? null : drawables.get(holder.getItemViewType());
        }

        private static int height(Drawable d) {
            return Math.max(1, d.getIntrinsicHeight());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Drawable d = of(view, parent);
            outRect.set(0, 0, 0, d == null ? 0 : height(d));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Drawable d = of(child, parent);
                if (d == null) continue;
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                d.setBounds(left, top, right, top + height(d));
                d.draw(c);
            }
        }
    }
}
