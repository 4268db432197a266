/*
 * Binds the views of FragAppDetail by resource id into its package-visible fields and wires the
 * random button's clicks to its random method. bind must run before the fragment touches any of
 * these fields, and unbind resets them to null.
 */
package com.belmetra.app.ui.activities.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belmetra.app.R;

public class FragAppDetail$$ViewBinder<T extends FragAppDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required, and the quoted field name appears in the error
    // ButterKnife raises when the id is missing from the layout. castView then converts it to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.loading_layout = finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
    view = finder.findRequiredView(source, R.id.tagview, "field 'tagview'");
    target.tagview = finder.castView(view, R.id.tagview, "field 'tagview'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.install_loading_layout, "field 'installLoadingLayout'");
    target.installLoadingLayout = finder.castView(view, R.id.install_loading_layout, "field 'installLoadingLayout'");
    view = finder.findRequiredView(source, R.id.install_recycler_view, "field 'installRecyclerView'");
    target.installRecyclerView = finder.castView(view, R.id.install_recycler_view, "field 'installRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_author, "field 'tv_author'");
    target.tv_author = finder.castView(view, R.id.tv_author, "field 'tv_author'");
    view = finder.findRequiredView(source, R.id.tv_update_time, "field 'tv_update_time'");
    target.tv_update_time = finder.castView(view, R.id.tv_update_time, "field 'tv_update_time'");
    view = finder.findRequiredView(source, R.id.tv_version_name, "field 'tvVersionName'");
    target.tvVersionName = finder.castView(view, R.id.tv_version_name, "field 'tvVersionName'");
    view = finder.findRequiredView(source, R.id.btn_random, "method 'random'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls random once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.random();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.loading_layout = null;
    target.tagview = null;
    target.pager = null;
    target.installLoadingLayout = null;
    target.installRecyclerView = null;
    target.tv_author = null;
    target.tv_update_time = null;
    target.tvVersionName = null;
  }
}
