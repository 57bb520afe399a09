/*
 * Launcher button for a contact: it inflates the contact item layout, binds it through
 * ContactView, and takes its icon and launch extras from the facade. createIntent, getIcon and
 * updateContact cast the facade to ContactAppFacade, so a button built with another facade type
 * throws ClassCastException in those methods.
 */
package pt.fraunhofer.homesmartcompanion.launcher.buttons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.views.ContactView;

public class ContactButton extends LauncherButton implements Comparable<LauncherButton>
{
    private static final String TAG = "b";

    /**
     * Unlike the base constructor, this one does not check appFacade for null. icon stays unset
     * because getIcon reads the avatar instead.
     */
    public ContactButton(AppFacade appFacade, String label)
    {
        this.appFacade = appFacade;
        this.label = label;
    }

    @Override
    protected View createView(ViewGroup parent, LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.launcher_item_contact, parent, false);
    }

    @Override
    protected void bindView(int position, View theView)
    {
        // A view that is not a ContactView, or a bind that throws, is logged and left unbound.
        try
        {
            ((ContactView) theView).bind(position, this);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Unexpected bound view: " + theView);
        }
    }

    @Override
    public Intent createIntent(final Context context)
    {
        // Skips the stored launch intent and the notification flag of the base class and builds a
        // new intent on every call.
        final Intent intent = new Intent();

        intent.setClassName(context, appFacade.getClassName());

        ContactAppFacade contactAppFacade = (ContactAppFacade) getAppFacade();

        intent.putExtra("ContactId", contactAppFacade.getContactId());
        intent.putExtra("PhoneNumber", contactAppFacade.getPhoneNumber());

        return intent;
    }

    @Override
    public Drawable getIcon()
    {
        return ((ContactAppFacade) getAppFacade()).getAvatarDrawable();
    }

    public void updateContact(Context context, String phoneNumber, String contactName)
    {
        // Updates the label and the facade, but this method sends no broadcast itself.
        this.label = contactName;

        ((ContactAppFacade) appFacade).updateContact(context, phoneNumber, contactName);
    }
}
