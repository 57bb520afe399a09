/*
 * Wires ChooseCategoryActivity's bound fields and click handler to views under a given source
 * view, and later undoes that wiring. The constructor looks up each view by id and stores the
 * radio group and the four radio buttons in the activity's fields. It also gives the next button a
 * debounced listener that calls next(). unbind() clears those fields and the listener and may run
 * only once; a second call throws IllegalStateException because target has already been set to
 * null.
 */
package pt.fraunhofer.contacts.details;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class ChooseCategoryActivity_ViewBinding implements Unbinder {
    private ChooseCategoryActivity target;

    private View nextView;

    public ChooseCategoryActivity_ViewBinding(final ChooseCategoryActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup is required: an absent view or one of the wrong type stops binding, and the
        // quoted field name identifies which one.
        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
        target.mHomeRadioButton = Utils.findRequiredViewAsType(source, R.id.option_home, "field 'mHomeRadioButton'", FlatRadioButton.class);
        target.mMobileRadioButton = Utils.findRequiredViewAsType(source,
                                                                 R.id.option_mobile,
                                                                 "field 'mMobileRadioButton'",
                                                                 FlatRadioButton.class);
        target.mWorkRadioButton = Utils.findRequiredViewAsType(source, R.id.option_work, "field 'mWorkRadioButton'", FlatRadioButton.class);
        target.mOtherRadioButton = Utils.findRequiredViewAsType(source, R.id.option_other, "field 'mOtherRadioButton'", FlatRadioButton.class);
        // The next button is not stored on the activity; it is kept in nextView only so unbind can
        // detach its listener.
        view = Utils.findRequiredView(source, R.id.next_btn, "method 'next'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.next();
            }
        });
    }

    @Override
    public void unbind() {
        final ChooseCategoryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRadioGroup = null;
        target.mHomeRadioButton = null;
        target.mMobileRadioButton = null;
        target.mWorkRadioButton = null;
        target.mOtherRadioButton = null;

        nextView.setOnClickListener(null);
        nextView = null;
    }
}
