/*
 * Shows an app's rating summary: average score, number of raters, a rating bar and one bar with a
 * count for each of the five star levels. The constructor only stores the context and app; the
 * layout is inflated and the annotated fields are filled by the AndroidAnnotations-generated
 * subclass, which then calls init. init also wires empty, error and loading views into the loading
 * layout and starts it in the loading state.
 */
package com.belmetra.app.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.ui.widgets.loading.CommonNetworkErrorView;
import com.belmetra.app.ui.widgets.loading.NoChildLoadingLayout;
import com.belmetra.app.ui.widgets.loading.WrapCommonLoadingView;
import com.belmetra.app.utils.StringUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.widget_comment_rate_header)
public class CommentRateHeader extends LinearLayout {
    /**
     * Kept as fields because init runs after construction and needs both.
     */
    private final Context context;
    private final App app;
    @ViewById(R.id.loading_layout)
    NoChildLoadingLayout loadingLayout;
    @ViewById(R.id.tv_avg_rate)
    TextView tvAvgRate;
    @ViewById(R.id.tv_total_stars)
    TextView tvTotalStars;
    @ViewById(R.id.rb)
    RatingBar rb;
    @ViewsById({R.id.pb_rate_1, R.id.pb_rate_2, R.id.pb_rate_3, R.id.pb_rate_4, R.id.pb_rate_5})
    List<ProgressBar> pbs;
    @ViewsById({R.id.tv_rate_1, R.id.tv_rate_2, R.id.tv_rate_3, R.id.tv_rate_4, R.id.tv_rate_5})
    List<TextView> tvs;

    private WrapCommonLoadingView loadingView;
    private CommonNetworkErrorView networkErrorView;
    private View emptyView;
    private TextView empty;

    public CommentRateHeader(Context context, App app) {
        super(context);
        this.context = context;
        this.app = app;
    }

    @AfterViews
    void init() {
        loadingView = new WrapCommonLoadingView(context);
        networkErrorView = new CommonNetworkErrorView(context);

        emptyView = LayoutInflater.from(context).inflate(R.layout.view_common_empty, null);
        empty = (TextView) emptyView.findViewById(R.id.tv_empty);
        empty.setText("亲，暂无任何评论哦~");

        // All three state views are attached before showing one, so the layout can switch to any
        // of them later.
        loadingLayout.setEmptyView(emptyView);
        loadingLayout.setErrorView(networkErrorView);
        loadingLayout.setLoadingView(loadingView);
        loadingLayout.showLoadingView();

        tvAvgRate.setText(app.getAvgStarStr());
        // A zero count is written directly; any other count goes through
        // StringUtils.formatNumbersToK.
        if (app.getTotalStarCount() == 0) {
            tvTotalStars.setText("0人评价");
        } else {
            tvTotalStars.setText(StringUtils.formatNumbersToK(app.getTotalStarCount(), 9999) + "人评价");
        }
        rb.setRating(app.getAvgStar());
        // pbs and tvs are index-aligned by their id lists, so index i is the (i + 1)-star row;
        // both lists hold five views.
        for (int i = 0; i < pbs.size(); i++) {
            TextView tv = tvs.get(i);
            ProgressBar pb = pbs.get(i);
            // Each bar's maximum is the total count, so a bar shows its level's share: with 200
            // ratings and 50 five-star, the fifth bar is a quarter full.
            pb.setMax(app.getTotalStarCount());
            int value = 0;
            switch (i) {
                case 0:
                    value = app.getStar1();
                    break;
                case 1:
                    value = app.getStar2();
                    break;
                case 2:
                    value = app.getStar3();
                    break;
                case 3:
                    value = app.getStar4();
                    break;
                case 4:
                    value = app.getStar5();
                    break;
            }
            pb.setProgress(value);
            // The text shows the raw count for that star level, formatted rather than shown as a
            // percentage.
            tv.setText(StringUtils.formatNumbersToK(value, 99999, false));
        }
    }
}
