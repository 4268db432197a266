/*
 * Fragment built with Android Annotations that inflates include_common_listview, binds the
 * XRecyclerView lv, and after view binding gives it a vertical linear layout manager with no
 * adapter.
 */
package com.belmetra.app.ui.activities.app;

import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belmetra.app.R;
import com.belmetra.app.ui.activities.FragBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.include_common_listview)
public class FragAppGifts extends FragBase {

    @ViewById
    XRecyclerView lv;

    @AfterViews
    void init(){
        lv.setLayoutManager(new LinearLayoutManager(context));
    }

}
