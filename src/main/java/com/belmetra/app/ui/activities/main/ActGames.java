/*
 * Lists the server's "game" list in one column, using the shared rows, download reporting and
 * loading states of its base classes.
 */
package com.belmetra.app.ui.activities.main;

import android.support.v7.widget.LinearLayoutManager;

import com.belmetra.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/** The games tab. */
@EActivity(R.layout.include_common_listview)
public class ActGames extends CommonAppListActivity {

    @AfterViews
    void init() {
        showApps(new LinearLayoutManager(context), api.getApps("game", null));
    }
}
