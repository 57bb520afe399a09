/*
 * Renders each launcher button as a row of the sortable list, with its facade's label, an image
 * and a tinted drag handle on the right. getView reuses the recycled row when one is given, clears
 * its vertical padding and fills its views. loadImage chooses between a contact avatar and the
 * button's icon.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

/**
 * Adapter to handle the sortable list view.
 * Enhance an ArrayAdapter<LauncherButton> to handle the logic to perform
 * the sort list and add the correct data to the view elements.
 */
public class SortAdapter extends ArrayAdapter<LauncherButton> {
    private final LayoutInflater inflater;

    /**
     * View and currentButton hold only the last row built by getView and are overwritten on each
     * call.
     */
    private View View;
    private LauncherButton currentButton;
    private final int layoutRes;
    private ListView listView;
    /**
     * This is the same list handed to ArrayAdapter, which keeps the reference, so changes made
     * through the adapter show up here and getView reads rows from it by position.
     */
    private final List<LauncherButton> buttons;

    /**
     * Constructor for initialization
     */
    public SortAdapter(Context context, int resource, int textViewResourceId, LayoutInflater inflater,
                       ListView listView, List<LauncherButton> buttons) {
        super(context, resource, textViewResourceId, buttons);
        this.inflater = inflater;
        layoutRes = resource;
        this.listView = listView;
        this.buttons = buttons;
    }

    /**
     * Override method to manipulate for the sort components.
     * Link to the view components and add the data.
     *
     * @return {@link View} with data
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows are inflated with the list view as parent for layout params but are not
            // attached, because ListView attaches them itself.
            View = inflater.inflate(layoutRes, listView, false);
        } else {
            View = convertView;
        }

        currentButton = buttons.get(position);
        // consume the padding
        View.setPadding(View.getPaddingLeft(),
                0,
                View.getPaddingRight(),
                0);

        Context context = getContext();

        AppFacade f = currentButton.getAppFacade();
        // The row shows the facade's label, not the button's own label.
        String label = f.getLabel(context);

        // A drag handle drawable is fetched on every call and tinted by multiplying its pixels
        // with the text colour.
        Drawable dragHandle = ContextCompat.getDrawable(context, R.drawable.settings_drag_handle);
        int dragHandleColor = ContextCompat.getColor(context, R.color.text_color);
        dragHandle.setColorFilter(new PorterDuffColorFilter(dragHandleColor, PorterDuff.Mode.MULTIPLY));

        ImageView rightImage = (ImageView)View.findViewById(R.id.right_image);
        TextView mainText = (TextView)View.findViewById(R.id.main_text);
        RoundedImageView image = (RoundedImageView)View.findViewById(R.id.image);

        // Visibility is set on every bind, so a recycled row's views are shown whatever state they
        // held before.
        rightImage.setVisibility(View.VISIBLE);
        mainText.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);

        rightImage.setImageDrawable(dragHandle);
        mainText.setText(label);
        mainText.setTypeface(mainText.getTypeface(), Typeface.NORMAL);

        image.setOval(false);
        image.setBorderColor(Color.TRANSPARENT);

        loadImage(f, currentButton, image);
        return View;
    }

    /**
     * Method to always get the correct photos from the buttons.
     */
    public void loadImage(AppFacade appFacade, LauncherButton button, RoundedImageView image) {
        // Contacts show their avatar, loaded by URI through ImageLoader once it is ready and
        // otherwise taken from the drawable the facade supplies.
        if (appFacade instanceof ContactAppFacade) {
            ContactAppFacade f = (ContactAppFacade) appFacade;

            if (f.isAvatarReady()) {
                String uri = f.getAvatarUri();
                ImageLoader.getInstance().displayImage(uri, image);
            } else {
                image.setImageDrawable(f.getAvatarDrawable());
            }
        } else {
            // Other buttons first cancel any avatar load pending on this reused image view, so a
            // late load cannot replace the icon; the isInited check skips this when the loader was
            // never set up.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().cancelDisplayTask(image);
            }
            image.setImageDrawable(button.getIcon());
        }
    }
}
