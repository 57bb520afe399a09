/*
 * Binds WifiNetworkActivity's annotated fields and click handlers to views found in a source view,
 * and undoes the binding on unbind. The constructor fills the target's fields and sets a
 * DebouncingOnClickListener on the disconnect, connect and back views, each forwarding to the
 * matching handler. It keeps those three views so unbind can remove their listeners after clearing
 * the target's fields.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class WifiNetworkActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind call detects this and throws.
     */
    private WifiNetworkActivity target;

    private View disconnectButtonView;
    private View connectButtonView;
    private View backButtonView;

    public WifiNetworkActivity_ViewBinding(WifiNetworkActivity target, View source) {
        this.target = target;

        // findRequiredView throws, with the given description in its message, when the id is not
        // found in source, so each listed view must exist in the layout.
        target.mLayoutStatus = Utils.findRequiredView(source, R.id.layoutStatus, "field 'mLayoutStatus'");
        target.mImageViewConnection = Utils.findRequiredViewAsType(source, R.id.imageViewConnection, "field 'mImageViewConnection'", ImageView.class);
        target.mTextViewConnection = Utils.findRequiredViewAsType(source, R.id.textViewConnection, "field 'mTextViewConnection'", TextView.class);
        target.mTextViewSsid = Utils.findRequiredViewAsType(source, R.id.textViewSsid, "field 'mTextViewSsid'", TextView.class);
        // The disconnect view is both a field and a click target, so it is looked up once and then
        // cast to FlatButton.
        View view = Utils.findRequiredView(source, R.id.disconnect_btn, "field 'mDisconnectBtn' and method 'onDisconnectClick'");
        target.mDisconnectBtn = Utils.castView(view, R.id.disconnect_btn, "field 'mDisconnectBtn'", FlatButton.class);
        disconnectButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDisconnectClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.connect_btn, "field 'mConnectBtn' and method 'onConnectClick'");
        target.mConnectBtn = Utils.castView(view, R.id.connect_btn, "field 'mConnectBtn'", FlatButton.class);
        connectButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConnectClick();
            }
        });
        // The back view only has a click handler and no field on the target.
        view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        WifiNetworkActivity target = this.target;
        // Clearing target before the rest makes a repeated unbind fail at this check instead of
        // touching views that are already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutStatus = null;
        target.mImageViewConnection = null;
        target.mTextViewConnection = null;
        target.mTextViewSsid = null;
        target.mDisconnectBtn = null;
        target.mConnectBtn = null;

        disconnectButtonView.setOnClickListener(null);
        disconnectButtonView = null;
        connectButtonView.setOnClickListener(null);
        connectButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
