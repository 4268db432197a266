package com.belmetra.app.ui.widgets;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the given view in a bottom sheet dialog; show(FragmentManager, tag) and dismiss() come
 * from DialogFragment.
 */
@SuppressLint("ValidFragment")
public class SheetFragment extends BottomSheetDialogFragment {

    private final View view;

    public SheetFragment(View view) {
        this.view = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }
}
