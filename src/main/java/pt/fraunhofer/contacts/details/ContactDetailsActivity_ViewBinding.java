/*
 * Connects ContactDetailsActivity's header, recycler view and two option buttons to views found
 * under a source view, and later undoes that. A debounced click on the first option calls
 * saveClick() and one on the second calls cancel(). Both buttons are stored on the activity and
 * also kept here so unbind() can detach their listeners. unbind() clears the fields and listeners
 * and works only once; a second call throws IllegalStateException.
 */
package pt.fraunhofer.contacts.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class ContactDetailsActivity_ViewBinding implements Unbinder {
    private ContactDetailsActivity target;

    private View firstOptionView;
    private View secondOptionView;

    public ContactDetailsActivity_ViewBinding(final ContactDetailsActivity target, View source) {
        this.target = target;

        View view;
        target.mHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mHeader'", ActivityHeader.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_content, "field 'mRecyclerView'", RecyclerView.class);
        // Each button is looked up once as a plain View and then cast to FlatButton for the field,
        // so the same view carries both the field and the click handler.
        view = Utils.findRequiredView(source, R.id.first_option, "field 'mFirstButton' and method 'saveClick'");
        target.mFirstButton = Utils.castView(view, R.id.first_option, "field 'mFirstButton'", FlatButton.class);
        firstOptionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.second_option, "field 'mSecondButton' and method 'cancel'");
        target.mSecondButton = Utils.castView(view, R.id.second_option, "field 'mSecondButton'", FlatButton.class);
        secondOptionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        ContactDetailsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mHeader = null;
        target.mRecyclerView = null;
        target.mFirstButton = null;
        target.mSecondButton = null;

        // Removing the listeners drops the references to the activity that the anonymous listener
        // classes hold.
        firstOptionView.setOnClickListener(null);
        firstOptionView = null;
        secondOptionView.setOnClickListener(null);
        secondOptionView = null;
    }
}
