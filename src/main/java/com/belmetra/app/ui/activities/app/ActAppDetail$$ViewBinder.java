/*
 * Wires the required post-comment button in the source view to the target's postComment method,
 * and keeps no binding state, so unbinding has nothing to release.
 */
package com.belmetra.app.ui.activities.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belmetra.app.R;

public class ActAppDetail$$ViewBinder<T extends ActAppDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_post_comment, "method 'postComment'");
    // The debouncing listener ignores clicks that come too soon after the previous one, so rapid
    // taps start postComment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.postComment();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
