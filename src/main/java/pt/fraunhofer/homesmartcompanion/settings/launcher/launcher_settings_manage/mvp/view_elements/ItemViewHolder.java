/*
 * Binds a normal settings row: it shows the item's title, checkbox state and image, and turns row
 * clicks into checkbox toggles. It passes itself as the click listener to ListItemHolder.bind and
 * forwards each click on an unlocked item to the listener given at bind time, so clicks on locked
 * items never reach that listener.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.ContactButton;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class ItemViewHolder extends ListItemHolder<ILauncherSettingsItem> implements ListItemHolder.ItemClickListener<ILauncherSettingsItem>
{
    ListItemHolder.ItemClickListener<ILauncherSettingsItem> listener;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // Top and bottom padding are cleared once per holder, while left and right padding keep
        // their layout values.
        itemView.setPadding(itemView.getPaddingLeft(),
                0,
                itemView.getPaddingRight(),
                0);
    }

    public void bindWithListener(ILauncherSettingsItem item, ItemClickListener<ILauncherSettingsItem> listener) {
        super.bind(item, this, null, null, null);
        this.listener = listener;

        // The checkbox takes no clicks of its own, so its state changes only through onItemClick.
        checkbox.setClickable(false);
    }

    @Override
    public void bindItem(ILauncherSettingsItem item) {
        // Locked items hide the checkbox, so they cannot be toggled from the row.
        if (!item.isLocked()) {
            checkbox.setVisibility(View.VISIBLE);
        } else {
            checkbox.setVisibility(View.GONE);
        }
        image.setVisibility(View.VISIBLE);
        checkbox.setChecked(item.isChecked());

        mainText.setText(item.getTitle());
        mainText.setTypeface(mainText.getTypeface(), Typeface.NORMAL);

        image.setBorderColor(Color.TRANSPARENT);
        image.setOval(false);
        loadImage(item);

    }

    private void loadImage(ILauncherSettingsItem item) {
        if (item.getButton() instanceof ContactButton) {

            ContactAppFacade f = (ContactAppFacade) item.getButton().getAppFacade();

            if (f.isAvatarReady()) {
                String uri = f.getAvatarUri();
                ImageLoader.getInstance().displayImage(uri, image);
            } else {
                image.setImageDrawable(f.getAvatarDrawable());
            }
        } else {
            // Cancels any avatar load still pending on this recycled image view so it cannot later
            // overwrite the icon set below; the isInited check skips this when the loader was
            // never set up.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().cancelDisplayTask(image);
            }
            image.setImageDrawable(item.getIcon());
        }
    }

    @Override
    public void onItemClick(ILauncherSettingsItem item) {
        if (!item.isLocked()) {
            checkbox.toggle();
            listener.onItemClick(item);
        }
    }
}
