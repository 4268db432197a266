/*
 * Reuses ActRank's list, rows and loading, but requests the "hot" list and adds a titled bar whose
 * back button finishes the screen. Its layout must still hold loading_layout and lv, which
 * ActRank's init looks up.
 */
package com.belmetra.app.ui.activities.search;

import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.ui.activities.main.ActRank;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** The most searched apps, ranked by the server's search counts. */
@EActivity(R.layout.act_nav_app_list)
public class ActHotSearch extends ActRank {
    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @AfterViews
    void title() {
        tvTitle.setText("热门搜索");
    }

    @Override
    protected String type() {
        return "hot";
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }
}
