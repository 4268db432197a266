/*
 * Keeps the context from onAttach in a field for subclasses to use once attached.
 */
package com.belmetra.app.ui.activities;

import android.content.Context;
import android.support.v4.app.Fragment;

public class FragBase extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
