/*
 * Lists the apps of the tag passed in the intent, with that tag as the title. It uses a vertical
 * list and the getApps call with a null first argument and the tag.
 */
package com.belmetra.app.ui.activities.app;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.ui.activities.main.CommonAppListActivity;

/** The apps of one tag (extra "tag"), opened from a tag of the detail screen. */
public class ActTagApps extends CommonAppListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nav_app_list);
        // A missing extra gives a null tag, which becomes the title and is passed to getApps.
        String tag = getIntent().getStringExtra("tag");
        ((TextView) findViewById(R.id.tv_title)).setText(tag);
        findViewById(R.id.btn_nav_back).setOnClickListener(v -> finish());
        showApps(new LinearLayoutManager(context), api.getApps(null, tag));
    }
}
