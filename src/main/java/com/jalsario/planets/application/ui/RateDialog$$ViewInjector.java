/*
 * Binds RateDialog's message text and its yes and no buttons to views found by id in the given
 * source, and sets those three fields back to null on reset. Each description string names the
 * target field, for the error reported when a required view is missing.
 */
package com.jalsario.planets.application.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrilio.live.wallpaper.R;

public class RateDialog$$ViewInjector<T extends RateDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_button_no, "field 'buttonNo'");
    target.buttonNo = finder.castView(view, R.id.dialog_button_no, "field 'buttonNo'");
    view = finder.findRequiredView(source, R.id.dialog_text, "field 'title'");
    target.title = finder.castView(view, R.id.dialog_text, "field 'title'");
    view = finder.findRequiredView(source, R.id.dialog_button_yes, "field 'buttonYes'");
    target.buttonYes = finder.castView(view, R.id.dialog_button_yes, "field 'buttonYes'");
  }

  @Override public void reset(T target) {
    target.buttonNo = null;
    target.title = null;
    target.buttonYes = null;
  }
}
