/*
 * Connects ActivityLevelHomeActivity to its layout for ButterKnife. The constructor fills the
 * activity's five @BindView fields from source and wires the three clickable views to
 * onClickDatePicker or onClickSettings, keeping those views so unbind can detach them. unbind
 * clears all of this and works only once; a second call throws.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class ActivityLevelHomeActivity_ViewBinding implements Unbinder {
  private ActivityLevelHomeActivity target;

  private View titleTimeView;

  private View datePickerIconView;

  private View settingsButtonView;

  public ActivityLevelHomeActivity_ViewBinding(final ActivityLevelHomeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception whose message names the field or method when the id is
    // missing from source, so a layout without one of these ids fails at bind time.
    target.mLoadingView = Utils.findRequiredView(source, R.id.loading_container, "field 'mLoadingView'");
    target.mContentView = Utils.findRequiredView(source, R.id.card_container, "field 'mContentView'");
    target.mActivityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mActivityTitle'", TextView.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.date_picker_date, "field 'mDateView'", TextView.class);
    target.mWeekDaySelector = Utils.findRequiredViewAsType(source, R.id.week_day_selector, "field 'mWeekDaySelector'", WeekdaySelector.class);
    view = Utils.findRequiredView(source, R.id.title_time, "method 'onClickDatePicker'");
    titleTimeView = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has run the
    // re-enable step posted by the previous click, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDatePicker();
      }
    });
    // A second view for the same handler, kept in its own field so unbind can clear it.
    view = Utils.findRequiredView(source, R.id.date_picker_icon, "method 'onClickDatePicker'");
    datePickerIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDatePicker();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_button, "method 'onClickSettings'");
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityLevelHomeActivity target = this.target;
    // Copying and then nulling target makes unbind one-shot: a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingView = null;
    target.mContentView = null;
    target.mActivityTitle = null;
    target.mDateView = null;
    target.mWeekDaySelector = null;

    // The anonymous listeners hold target, so removing them stops clicks from reaching the
    // activity after unbind.
    titleTimeView.setOnClickListener(null);
    titleTimeView = null;
    datePickerIconView.setOnClickListener(null);
    datePickerIconView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
  }
}
