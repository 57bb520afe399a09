/*
 * Supplies rows to a ListView used to reorder launcher buttons, each row showing a tinted drag
 * handle, the app label and an icon. getView reuses the recycled view when it is given one, reads
 * the button at the position from the list passed in, and fills the handle, label and picture
 * views found by id. processImage then picks the icon: a contact's avatar loaded by lookup URI, or
 * else the facade or button icon. mAppsArray is the same list object handed to ArrayAdapter.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import o.AppButton;
import o.AppContext;
import o.AppFacade;
import o.ImageLoader;
import o.ImageViewTarget;
import o.ResourceUtils;

import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;

public class LauncherSettingsDraggableAdapter extends ArrayAdapter<AppButton> {

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResource;
    /**
     * Positions passed to getView index into this list directly, so it must hold an entry for
     * every row the ListView asks for.
     */
    private final List<AppButton> mAppsArray;
    private ListView mListview;

    /**
     * Scratch fields, overwritten on each getView call; they keep only the last row built and
     * carry no state from one row to another.
     */
    private AppButton mApp;
    private View mView;

    /**
     * Parametrized constructor
     * @param context a context
     * @param resource a view
     * @param textViewResourceId a text view id
     * @param layoutInflater an inflater
     * @param listview a listview objec
     * @param apps a list with apps
     */
    public LauncherSettingsDraggableAdapter(final Context context,
                                            final int resource,
                                            final int textViewResourceId,
                                            final LayoutInflater layoutInflater,
                                            ListView listview,
                                            List<AppButton> apps) {
        super(context, resource, textViewResourceId, apps);
        mLayoutInflater = layoutInflater;
        mLayoutResource = resource;
        mListview = listview;
        mAppsArray = apps;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // We need to verify if there is a view to recycle, if not we need to create another one
    	if (view == null) {
    		// The new row is inflated against the ListView for its layout parameters but not
    		// attached, because the ListView adds the returned view itself.
    		mView = mLayoutInflater.inflate(mLayoutResource, mListview, false);
    	} else {
    		mView = view;
    	}

        mApp = mAppsArray.get(position);

        // Top and bottom padding are zeroed while side padding is kept, matching the manage
        // screen's rows.
        mView.setPadding(mView.getPaddingLeft(), 0, mView.getPaddingRight(), 0);

		final Context context = getContext();
    	final AppFacade facade = mApp.getFacade();

        String label = facade.getLabel(context);

        // The drawable is fetched and tinted on each call. MULTIPLY multiplies each icon pixel by
        // the grey, so white areas turn grey and transparent areas stay transparent.
        final Drawable dragIcon = ResourceUtils.getDrawable(context, R.drawable.ic_drag);
    
        dragIcon.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColor(context, R.color.lb_grey_30), PorterDuff.Mode.MULTIPLY));

        ImageView handler = (ImageView) mView.findViewById(R.id.handler);
        TextView labelv = (TextView) mView.findViewById(R.id.label);
        RoundedImageView image = (RoundedImageView) mView.findViewById(R.id.picture);
        // Visibility, icon, text and style are set on every call because a recycled view may still
        // show another row's values.
        handler.setVisibility(View.VISIBLE);
        labelv.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        handler.setImageDrawable(dragIcon);
        labelv.setText(label);
        labelv.setTypeface(labelv.getTypeface(), Typeface.NORMAL);
        image.setOval(false);
        image.setBorderColor(Color.TRANSPARENT);

    	processImage(facade, mApp , image);
    	
        return mView;
    }

    /**
     * Method to process a button's image
     * @param facade an app facade
     * @param button an app button
     * @param view a view
     */
    public void processImage(AppFacade facade, AppButton button, RoundedImageView view) {
    	// In the avatar case, the contact id is appended to the contacts content URI, getLookupUri
    	// turns that into a lookup URI string, and ImageLoader loads it into the view.
    	if (facade instanceof ContactAppFacade) {
            ContactAppFacade contactFacade = (ContactAppFacade) facade;
            if (contactFacade.hasAvatar) {
                ScContactAvatar avatar = contactFacade.avatar;
                final Context context = AppContext.getContext();
                String url = ContactsContract.Contacts.getLookupUri(
                        context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                avatar.contactId)).toString();

                final ImageLoader imageLoader = ImageLoader.getInstance();
                final ImageViewTarget target = new ImageViewTarget(view);
                imageLoader.load(url, target, null, null);
            } else {
                view.setImageDrawable(contactFacade.getIcon());
            }
        } else {
            // Non-contact buttons use the button's icon, while contacts without an avatar use the
            // facade icon instead.
            view.setImageDrawable(button.getIcon());
        }
    }

}
