/*
 * Binds one selectable launcher-setting row. onBind hands the item to the SelectableItemHolder
 * base with this holder as the row click listener and stores the outer listener, while onBinding
 * fills the checkbox, label and picture from the item. Row clicks come back to onClickRow, which
 * flips the checkbox and forwards the click only for items that are not mandatory. The picture
 * comes from the item's drawable, or for contact buttons from the contact avatar through
 * ImageLoader.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.View;

import o.AppContext;
import o.ContactAppButton;
import o.ImageLoader;
import o.ImageViewTarget;
import o.SelectableItemHolder;

import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;

public class LauncherSettingsManagerItemHolder extends SelectableItemHolder<ILauncherSettingsItem>
                                           implements SelectableItemHolder.RowClickListener<ILauncherSettingsItem> {

    /**
     * Replaced on every onBind, so a recycled holder forwards clicks to the listener of its latest
     * binding; it is null until the first onBind.
     */
    SelectableItemHolder.RowClickListener<ILauncherSettingsItem> mCallback;

    /**
     * Constructor
     * @param view - main layout element
     */
    public LauncherSettingsManagerItemHolder(View view) {
        super(view);
        // Top and bottom padding are zeroed while the inflated layout's side padding is kept.
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
    }

    /**
     * Method to be called when the universal views are binding
     * @param item - item to be binded in the view
     * @param listener - a listener
     */
    public void onBind(ILauncherSettingsItem item, SelectableItemHolder.RowClickListener<ILauncherSettingsItem> listener) {
        // This holder, not the outer listener, is passed as the click target, so every click goes
        // through onClickRow's mandatory check first.
        super.onBind(item, this, null, null, null);
        mCallback = listener;
        // The checkbox is not clickable itself, so a tap on it does not flip it directly; its
        // state changes through onClickRow.
        mCheckBox.setClickable(false);
    }

    /**
     * Method to be called on the binding process
     * @param item - item to be binded in the view
     */
    @Override
    public void onBinding(ILauncherSettingsItem item) {
        // Mandatory items hide the checkbox, since LauncherSettingsItem reports them as always
        // selected and clicks on them are ignored.
        if (!item.isMandatory()) {
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
        mPicture.setVisibility(View.VISIBLE);
        mCheckBox.setChecked(item.isSelected());
        mMainText.setText(item.getLabel());
        mMainText.setTypeface(mMainText.getTypeface(), Typeface.NORMAL);
        mPicture.setBorderColor(Color.TRANSPARENT);
        mPicture.setOval(false);
        processImage(item);
    }

    /**
     * Method to process a button's image
     * @param item an item
     */
    private void processImage(ILauncherSettingsItem item) {
        // Contacts with an avatar load it by lookup URI, contacts without one use the facade icon,
        // and every other button uses the item's drawable.
        if (item.getButton() instanceof ContactAppButton) {
            ContactAppFacade facade = (ContactAppFacade) item.getButton().getFacade();
            if (facade.hasAvatar) {
                ScContactAvatar avatar = facade.avatar;
                final Context context = AppContext.getContext();
                String url = ContactsContract.Contacts.getLookupUri(
                        context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                avatar.contactId)).toString();

                final ImageLoader imageLoader = ImageLoader.getInstance();
                final ImageViewTarget target = new ImageViewTarget(mPicture);
                imageLoader.load(url, target, null, null);
            } else {
                mPicture.setImageDrawable(facade.getIcon());
            }
        } else {
            mPicture.setImageDrawable(item.getDrawable());
        }
    }

    @Override
    public void onClickRow(ILauncherSettingsItem appButton) {
        // Mandatory rows ignore clicks entirely, so the outer listener never hears of them and
        // their checkbox never flips.
        if (!appButton.isMandatory()) {
            mCheckBox.toggle();
            mCallback.onClickRow(appButton);
        }
    }
}
