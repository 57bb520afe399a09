/*
 * Connects the keyboard settings activity to its layout. The constructor finds each required view
 * by ID, casts it into the activity's fields and, for the clickable ones, installs a
 * DebouncingOnClickListener that calls the matching handler method. Views with listeners are kept
 * here so unbind can remove the listeners; unbind also nulls the activity's fields and may run
 * once only.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsKeyboard_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here marks the bindings as already released.
   */
  private ActivityAdvancedSettingsKeyboard target;

  private View vibrationView;
  private View soundView;
  private View suggestionsView;
  private View suggestionsListView;
  private View changeKeyboardView;
  private View backView;
  private View saveView;

  public ActivityAdvancedSettingsKeyboard_ViewBinding(ActivityAdvancedSettingsKeyboard target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this ID; the text names the field and method and
    // is used in that error message.
    view = Utils.findRequiredView(source, R.id.vibration_settings, "field 'mVibrationToggle' and method 'onVibrationOptionClick'");
    target.mVibrationToggle = Utils.castView(view, R.id.vibration_settings, "field 'mVibrationToggle'", FlatOptionListElement.class);
    vibrationView = view;
    // DebouncingOnClickListener shares one gate across its instances, so a burst of taps on these
    // views yields a single handler call until the main thread resets it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVibrationOptionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_settings, "field 'mSoundToggle' and method 'onSoundOptionClick'");
    target.mSoundToggle = Utils.castView(view, R.id.sound_settings, "field 'mSoundToggle'", FlatOptionListElement.class);
    soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundOptionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.suggestions_settings, "field 'mSuggestionsToggle' and method 'onSuggestionsOptionClick'");
    target.mSuggestionsToggle = Utils.castView(view, R.id.suggestions_settings, "field 'mSuggestionsToggle'", FlatOptionListElement.class);
    suggestionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuggestionsOptionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.suggestions_list_settings, "field 'mSuggestionsList' and method 'onSuggestionsLanguageClick'");
    target.mSuggestionsList = Utils.castView(view, R.id.suggestions_list_settings, "field 'mSuggestionsList'", FlatOptionListElement.class);
    suggestionsListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuggestionsLanguageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_keyboard, "field 'mChangeKeyboardElement' and method 'onChangeKeyboardClick'");
    target.mChangeKeyboardElement = Utils.castView(view, R.id.change_keyboard, "field 'mChangeKeyboardElement'", FlatOptionListElement.class);
    changeKeyboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeKeyboardClick();
      }
    });
    // Only a field is bound here, with no click handler, so no reference is kept for unbind.
    target.mRemovableLayout = Utils.findRequiredViewAsType(source, R.id.removable_content2, "field 'mRemovableLayout'", LinearLayout.class);
    // The back and save views have handlers but no field in the activity, so only this binding
    // object keeps a reference to them.
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveChanges();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsKeyboard target = this.target;
    // A second unbind fails fast instead of dereferencing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVibrationToggle = null;
    target.mSoundToggle = null;
    target.mSuggestionsToggle = null;
    target.mSuggestionsList = null;
    target.mChangeKeyboardElement = null;
    target.mRemovableLayout = null;

    // Removing each listener drops the anonymous class's hold on the activity, so the views no
    // longer keep it reachable.
    vibrationView.setOnClickListener(null);
    vibrationView = null;
    soundView.setOnClickListener(null);
    soundView = null;
    suggestionsView.setOnClickListener(null);
    suggestionsView = null;
    suggestionsListView.setOnClickListener(null);
    suggestionsListView = null;
    changeKeyboardView.setOnClickListener(null);
    changeKeyboardView = null;
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
