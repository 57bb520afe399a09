/*
 * Drives a RecyclerView that shows one contact as an avatar header row followed by one row per
 * ContactDataRow, either for display (mode 0) or for editing (any other mode). Adapter position 0
 * is always the avatar, and position p above zero maps to details index p - 1, so every list
 * change is reported to RecyclerView with that offset of one. setMode switches modes: modes 1 and
 * 2 insert kind 2 and kind 3 rows that bind as "add number" and "add e-mail" buttons, and any
 * other mode discards unsaved rows and edits. Edits come in through setPendingDetail,
 * setPendingLabel and commitPendingDetail, and deletions through deleteDetail. saveDetails then
 * writes the name, photo and rows through ContactsProviderUtils and requests a sync.
 */
package pt.fraunhofer.contacts.details;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pt.fraunhofer.camera.ui.GalleryItemActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ContactsProviderUtils.ContactDataRow;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.smartcompanion.lib.util.BitmapUtils;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;

public class ContactDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String LOG_TAG = "a";

    /**
     * View types returned by getItemViewType; onCreateViewHolder also uses the detail layout for
     * any unknown type.
     */
    private final static int TYPE_AVATAR = 0;
    private final static int TYPE_ADD_FIELD = 1;
    private final static int TYPE_DETAIL = 2;

    /**
     * 0 selects the display bindings and grey colors, and any other value selects the editing
     * bindings. It is changed only through setMode.
     */
    private int mode;
    private ContactDetailsActivity activity;
    private ImageLoader imageLoader;
    /**
     * details is a copy of the constructor list, so rows added or removed here do not change the
     * caller's list. addedDetails collects rows deleted through deleteDetail and is passed with
     * details to updateContactDetails on save.
     */
    private List<ContactDataRow> details, addedDetails;
    private int previousMode;
    private ColorStateList textColor;
    private int headerColor;
    private Drawable placeholder;
    /**
     * Null or empty means load the contact's own photo from the provider, and "NO_PHOTO" means the
     * photo is to be removed. Any other value is a new image source set by setPhoto. setMode and
     * removeUnsaved reset it to null.
     */
    private String photoUri;
    /**
     * Last bitmap delivered by the image loader for the avatar. savePhoto writes this bitmap into
     * the contact, not photoUri.
     */
    private Bitmap photoBitmap;
    /**
     * Row being edited between setPendingDetail and commitPendingDetail; commitPendingDetail sets
     * it back to null.
     */
    private ContactDataRow pendingDetail;
    private DisplayImageOptions displayOptions;
    /**
     * Holder most recently created for the avatar row, read by getContactName to get the name as
     * currently shown.
     */
    private AvatarViewHolder avatarHolder;
    private String newContactName;
    private boolean nameEmpty, photoUpdated;

    /**
     * Used with the image view's tag to decide in bindAvatar whether the avatar is requested
     * again; the loader's cancel and fail callbacks set it to true.
     */
    private AtomicBoolean imageReady;
    /**
     * When false, deleteDetail refuses to delete the last remaining row of a kind.
     */
    private boolean allowRemoval = true;
    /**
     * When true, display mode hides both round action buttons on detail rows.
     */
    private boolean readOnly = false;


    public ContactDetailsAdapter(ContactDetailsActivity activity, ImageLoader imageLoader, List<ContactDataRow> details, boolean allowRemoval, boolean readOnly)
    {
        nameEmpty = true;
        previousMode = 0;
        mode = 0;
        imageReady = new AtomicBoolean(true);
        photoUpdated = false;
        this.activity = activity;
        this.details = new ArrayList<>(details);
        this.addedDetails = new ArrayList<>();
        this.allowRemoval = allowRemoval;
        this.readOnly = readOnly;
        this.imageLoader = imageLoader;
        placeholder = DrawableCompat.wrap(ContextCompat.getDrawable(this.activity, R.drawable.ic_placeholder_large));
        // Must come last, because setMode reads activity and details and calls getItemCount on the
        // copied list. In mode 0 it also removes rows with negative ids from that copy and
        // replaces the placeholder built above.
        setMode(activity.getMode());
    }


    /**
     * The avatar holder is kept in avatarHolder so getContactName can read the displayed name.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_AVATAR:
                view = inflater.inflate(R.layout.details_avatar_item, parent, false);
                avatarHolder = new AvatarViewHolder(view);
                return avatarHolder;

            case TYPE_ADD_FIELD:
                view = inflater.inflate(R.layout.details_add_item, parent, false);
                return new AddFieldViewHolder(view);

            default:
                view = inflater.inflate(R.layout.contacts_detail_item, parent, false);
                return new ContactDetailViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Mode 0 is display only; every other mode uses the editing bindings with delete buttons
        // and add rows.
        if (mode == 0) {
            bindReadOnlyHolder(holder, position);
        }
        else {
            bindContactHolder(holder, position);
        }
    }


    /**
     * Binds rows for editing. The avatar row prefers the name typed in this session over the
     * stored display name, and its image and name open the activity's photo and text editors. Add
     * rows take their text and listener from the row kind: kind 2 is the number row and any other
     * kind the e-mail row. Detail rows show a delete button and open the activity's editor when
     * tapped.
     */
    private void bindContactHolder(RecyclerView.ViewHolder holder, final int position)
    {
        switch(holder.getItemViewType()) {
            case TYPE_AVATAR: {
                final AvatarViewHolder avatarHolder = (AvatarViewHolder) holder;
                avatarHolder.favoriteIcon.setVisibility(View.GONE);
                String name = newContactName;
                if (newContactName == null) {
                    name = ContactsProviderUtils.getDisplayNameById(activity.getContentResolver(), activity.getContactId());
                }
                bindAvatar(avatarHolder, name);
                avatarHolder.avatarImage.setOnClickListener(activity.getPhotoClickListener());
                avatarHolder.avatarLayout.setClickable(true);
                avatarHolder.nameText.setOnClickListener(activity.getTextListener());
                break;
            }

            case TYPE_ADD_FIELD: {
                final AddFieldViewHolder addHolder = (AddFieldViewHolder) holder;
                final ContactDataRow detail = detailAt(position);
                Drawable addIcon;
                if (detail != null) {
                    if (2 == detail.getKind()) {
                        addIcon = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_add_number));
                        addHolder.addFieldText.setText(R.string.add_new_number);
                        addHolder.addFieldContainer.setOnClickListener(activity.getPhoneClickListener());
                    }
                    else {
                        addIcon = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_add_mail));
                        addHolder.addFieldText.setText(R.string.add_new_email);
                        addHolder.addFieldContainer.setOnClickListener(activity.getEmailClickListener());
                    }
                    // The selector tints the icon by state, and SRC_IN keeps only the icon's shape
                    // filled with that color.
                    DrawableCompat.setTintList(addIcon, ContextCompat.getColorStateList(activity, R.color.details_add_image_text_selector));
                    DrawableCompat.setTintMode(addIcon, PorterDuff.Mode.SRC_IN);
                    addHolder.addFieldIcon.setImageDrawable(addIcon);
                }
                break;
            }

            case TYPE_DETAIL: {
                final ContactDetailViewHolder detailHolder = (ContactDetailViewHolder) holder;
                final ContactDataRow detail = detailAt(position);
                if (detail != null) {
                    // A negative type has no label resource, and the label view is then left as it
                    // is.
                    if (detail.getType() > -1) {
                        detailHolder.fieldName.setText(detail.getTypeLabelResource());
                    }
                    detailHolder.fieldValue.setText(detail.getValue());
                    detailHolder.secondaryAction.setVisibility(View.GONE);
                    detailHolder.callButton.setVisibility(View.GONE);
                    detailHolder.primaryAction.setIconResource(activity.getBaseContext(), R.drawable.ic_delete);
                    detailHolder.primaryAction.setVisibility(View.VISIBLE);
                    detailHolder.editIcon.setVisibility(View.VISIBLE);
                    detailHolder.dataPanel.setPadding(0, 0, 0, 0);
                    detailHolder.primaryAction.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The row is captured at bind time, so the listener deletes that row
                            // even after other rows shift positions.
                            deleteDetail(detail, allowRemoval);
                        }
                    });
                    detailHolder.itemView.setOnClickListener(activity.createButtonListener(detail));
                }
                break;
            }
        }
    }

    /**
     * Deletes a row unless it is the only one of its kind and allowRemoval is false; in that case
     * the activity shows its warning and the list is unchanged. A deleted row goes into
     * addedDetails before it leaves details, so saveDetails still passes it to
     * updateContactDetails and hasChanges reports it. Example: with two kind 0 rows and removal
     * disallowed, the first delete succeeds, and deleting the remaining one shows the warning.
     */
    private void deleteDetail(ContactDataRow detail, boolean allowRemoval)
    {
        // test if the data has more entries of the same type
        // if not and allow removal is false, show warning

        if (!hasMultipleOfType(detail) && !allowRemoval) {
            if (hasMultipleOfType(detail)) {
                addedDetails.add(detail);
                removeDetail(detail);
            }
            else {
                activity.showDeleteCaregiverDetailWarning();
            }
        }
        else {
            addedDetails.add(detail);
            removeDetail(detail);
        }
    }

    /**
     * Counts rows in details with the same kind, including the given row itself, so the result is
     * true only when at least two exist.
     */
    private boolean hasMultipleOfType(final ContactDataRow detail) {
        int property = detail.getKind();
        int count = 0;
        for (ContactDataRow row : details) {
            if (row.getKind() == property) {
                count += 1;
            }
        }
        return count > 1;
    }

    /**
     * Binds rows for display. Two separate switches each handle one view type, so add rows get
     * nothing bound here. Kind 1 rows get a mail button, and any other kind gets a call button and
     * a message button. When readOnly is set, it then hides both round actions and shows the call
     * button for every kind.
     */
    private void bindReadOnlyHolder(RecyclerView.ViewHolder holder, final int position)
    {
        switch(holder.getItemViewType()) {
            case TYPE_AVATAR:
                final AvatarViewHolder avatarHolder = (AvatarViewHolder) holder;
                bindAvatar(avatarHolder, ContactsProviderUtils.getDisplayNameById(activity.getContentResolver(), activity.getContactId()));
                // The starred state is read from the provider each time the avatar row is bound.
                int visibility = ContactsProviderUtils.isStarred(activity, activity.getContactId()) ? View.VISIBLE : View.GONE;
                avatarHolder.avatarImage.setClickable(false);
                avatarHolder.avatarLayout.setClickable(false);
                avatarHolder.nameText.setClickable(false);
                avatarHolder.favoriteIcon.setVisibility(visibility);
                break;
        }
        switch(holder.getItemViewType()) {
            case TYPE_DETAIL:
                final ContactDetailViewHolder detailHolder = (ContactDetailViewHolder) holder;
                final ContactDataRow detail = detailAt(position);
                if (detail != null) {
                    if (detail.getType() > -1) {
                        detailHolder.fieldName.setText(detail.getTypeLabelResource());
                    }
                    detailHolder.fieldValue.setText(detail.getValue());
                    // The value is read back from the view, so the listeners receive exactly the
                    // text shown.
                    String value = detailHolder.fieldValue.getText().toString();
                    detailHolder.editIcon.setVisibility(View.GONE);
                    if (detail.getKind() != 1) {
                        detailHolder.secondaryAction.setIconResource(activity.getBaseContext(), R.drawable.ic_messages);
                        detailHolder.secondaryAction.setVisibility(View.VISIBLE);
                        detailHolder.callButton.setVisibility(View.VISIBLE);
                        detailHolder.callButton.setOnClickListener(activity.createDialListener(value));
                        detailHolder.secondaryAction.setOnClickListener(activity.createMessageListener(value));
                    }
                    else {
                        detailHolder.secondaryAction.setIconResource(activity.getBaseContext(), R.drawable.ic_mail);
                        detailHolder.callButton.setVisibility(View.GONE);
                        detailHolder.secondaryAction.setOnClickListener(activity.createEmailListener(value));
                    }
                    detailHolder.itemView.setClickable(false);
                    if (readOnly) {
                        detailHolder.callButton.setVisibility(View.VISIBLE);
                        detailHolder.primaryAction.setVisibility(View.GONE);
                        detailHolder.secondaryAction.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    private void bindAvatar(AvatarViewHolder holder, String name)
    {
        holder.itemView.setBackgroundColor(headerColor);
        holder.nameText.setTextColor(textColor);
        nameEmpty = TextUtils.isEmpty(name);
        holder.nameText.setText(name);
        String uri;
        if (TextUtils.isEmpty(photoUri)) {
            uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, activity.getContactId()).toString();
        }
        else if (photoUri.equals("NO_PHOTO")) {
            // A null URI makes the loader show the showImageForEmptyUri drawable, which
            // buildImageOptions sets to the placeholder. The empty tag does not match any real
            // URI, so a later photo is not skipped by the tag check.
            imageLoader.displayImage(null, holder.avatarImage, displayOptions);
            holder.avatarImage.setTag("");
            holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return;
        }
        else if (photoUri.contains("pt.fraunhofer.homesmartcompanion")) {
            uri = "file://" + photoUri;
        }
        else {
            uri = photoUri;
        }
        // The request is skipped only when imageReady is false and the view's tag already equals
        // uri.
        if (imageReady.get() || holder.avatarImage.getTag() == null || !holder.avatarImage.getTag().equals(uri)) {
            imageLoader.displayImage(uri, holder.avatarImage, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                {
                    // Kept for savePhoto, which writes this bitmap into the contact when photoUri
                    // holds a new image.
                    photoBitmap = bitmap;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    imageReady.set(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    imageReady.set(true);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }
            });
            // Records which URI this view was last asked to show, for the tag check above.
            holder.avatarImage.setTag(uri);
            holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public int getItemCount()
    {
        // one extra row for the avatar
        return details.size() + 1;
    }

    /**
     * Maps a position to a view type. Position 0 and any negative position give the avatar, and
     * other positions take the kind of details[position - 1], where kinds 2 and 3 are the add
     * rows. Positions at or past getItemCount throw, with the position and list size in the
     * message.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (position >= getItemCount()) {
            throw new RuntimeException("Attempted to access non-existing contact detail!, Position is " + position + ", data size is " + details.size() );
        }
        else if (position < 1) {
            // 0 is avatar
            return TYPE_AVATAR;
        }
        switch (details.get(position - 1).getKind()) {
            // rows for adding a phone number or an e-mail
            case 2:
            case 3:
                return TYPE_ADD_FIELD;

            default:
                return TYPE_DETAIL;
        }
    }

    /**
     * The avatar position has no row and yields null; the binders check for null before using the
     * result.
     */
    private ContactDataRow detailAt(int position)
    {
        if (position == 0) {
            return null;
        }
        return details.get(position - 1);
    }

    /**
     * Returns the name typed in this session if there is one, otherwise the text in the avatar
     * row. It returns an empty string when no avatar holder has been created yet.
     */
    public String getContactName()
    {
        if (TextUtils.isEmpty(newContactName)) {
            if (avatarHolder != null) {
                return avatarHolder.nameText.getText().toString();
            }
            return "";
        }
        return newContactName;
    }

    /**
     * Counts rows of kind 0 or 1; add rows (kinds 2 and 3) and any other kinds are not counted.
     */
    public int countPhoneAndEmail()
    {
        int count = 0;
        for (ContactDataRow row : details) {
            switch(row.getKind()) {
                case 0:
                case 1:
                    ++count;
                    break;
            }
        }
        return count;
    }

    /**
     * value must not be null, since contentEquals is called on it. Null rows and rows with null
     * values are skipped.
     */
    public boolean containsDetailValue(final String value)
    {
        if (details != null) {
            for (ContactDataRow detail : details) {
                if (detail != null) {
                    if (detail.getValue() != null) {
                        if (value.contentEquals(detail.getValue()) ) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null or empty input gives false without scanning. Otherwise only kind 0 rows are compared,
     * using TextUtils.equals so null values do not throw.
     */
    public boolean hasEmail(String email)
    {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        for (ContactDataRow row : details) {
            if (row.getKind() == 0) {
                if (TextUtils.equals(row.getValue(), email)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the value of the first kind 0 row in list order, or null when there is none.
     */
    public String getPrimaryName()
    {
        for (ContactDataRow row : details) {
            if (row.getKind() == 0) {
                return row.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the details index of the last kind 2 row, scanning from the end. An empty list and a
     * list with no match both give 0, which commitPendingDetail then uses as its insert index.
     * Example: kinds [0, 2, 1, 3] give 1.
     */
    public int lastPhoneIndex()
    {
        if (details.isEmpty()) {
            return 0;
        }
        for (int i = details.size() - 1; i > -1; --i) {
            if (details.get(i).getKind() == 2) {
                return i;
            }
        }
        // none found
        return 0;
    }

    /**
     * Finds where setMode places the kind 2 add row. Scanning from the end, the first hit decides:
     * the first row of a run of kind 1 rows gives its index if another row precedes it, and a kind
     * 0 row gives 0. If there is no hit the result is -1, and an empty list gives 0. Examples:
     * kinds [0, 1, 1] give 1, [1, 1] give -1, and [0, 0] give 0.
     */
    public int findInsertPosition()
    {
        if (details.isEmpty()) {
            return 0;
        }
        for (int i = details.size() - 1; i > -1; --i) {
            switch (details.get(i).getKind()) {
                case 1:
                    final int posAbove = i - 1;
                    if (posAbove > -1) {
                        if (details.get(posAbove).getKind() != 1) {
                            return i;
                        }
                    }
                    break;

                case 0:
                    return 0;
            }
        }
        return -1;
    }

    /**
     * The row must be in details; indexOf returns -1 otherwise, and remove(-1) throws. The
     * notified position adds one for the avatar row.
     */
    public void removeDetail(ContactDataRow detail)
    {
        int position = details.indexOf(detail);
        details.remove(position);
        notifyItemRemoved(position + 1);
    }

    /**
     * Switches between display mode (0) and the edit modes. The count is taken before any row is
     * added, so notifyItemRangeChanged covers only rows that already existed. Mode 2 keeps
     * newContactName, and every other mode drops it. Colors and image options are set before the
     * notifications so the rebinds they cause use them.
     */
    public void setMode(int newMode)
    {
        final int detailsCount = getItemCount();
        photoUri = null;
        photoUpdated = false;
        if (newMode != 2) {
            newContactName = null;
            nameEmpty = true;
        }
        else {
            nameEmpty = false;
        }
        mode = newMode;
        applyColors();
        applyPlaceholder();
        // reset all
        notifyItemRangeChanged(0, detailsCount);
        // add the details
        switch (newMode) {
            case 1:
            case 2:
                // add the rows for new phone and e-mail entries
                final ContactDataRow phoneDetail = new ContactDataRow(2);
                // find first position
                int position = findInsertPosition();
                // A positive index inserts there, and -1 becomes (-1 * -1) - 1 = 0, which inserts
                // at the top. A result of 0 appends to the end. Example: kinds [0, 1, 1] give 1,
                // which makes [0, 2, 1, 1]; the kind 3 row then makes [0, 2, 1, 1, 3].
                if (position > 0) {
                    details.add(position, phoneDetail);
                }
                else if (position < 0) {
                    position = (position * -1) - 1;
                    details.add(position, phoneDetail);
                }
                else {
                    position = details.size();
                    details.add(phoneDetail);
                }
                // always append new email
                final ContactDataRow emailRow = new ContactDataRow(3);
                details.add(emailRow);
                // Adapter positions are index + 1, so the number row appears at position + 1. The
                // e-mail row, now last in details, appears at details.size().
                notifyItemInserted(position + 1);
                notifyItemInserted(details.size());
                break;

            default:
                // discard any new contact details
                removeUnsaved();
        }
        previousMode = newMode;
    }

    /**
     * Edit modes use the pressed-button text colors and the primary header color, and mode 0 uses
     * light-background text on grey. bindAvatar applies both each time it binds.
     */
    private void applyColors()
    {
        if (mode != 0) {
            textColor = ContextCompat.getColorStateList(activity, R.color.button_flat_pressed_text_color);
            headerColor = ContextCompat.getColor(activity, R.color.primary_color);
        }
        else {
            textColor = ContextCompat.getColorStateList(activity, R.color.text_color_light_background);
            headerColor = ContextCompat.getColor(activity, R.color.secondary_grey);
        }
    }

    /**
     * Edit modes use a camera icon as placeholder, and mode 0 uses the large placeholder. mutate
     * gives this drawable its own state, so changes to it do not reach other drawables loaded from
     * the same resource. The options are rebuilt here because they hold the placeholder, which
     * also drops any rotation set by setPhoto.
     */
    private void applyPlaceholder()
    {
        placeholder = null;
        if (mode != 0) {
            placeholder = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_camera));
        }
        else {
            placeholder = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_placeholder_large));
        }
        placeholder.mutate();
        buildImageOptions(false);
    }

    /**
     * Both variants respect EXIF orientation and show the placeholder for empty URIs and failures.
     * They decode with integer sample scaling, cache on disk and use RGB_565 bitmaps. The rotating
     * variant also runs GalleryItemActivity.RotateLandscapeProcessor as a preprocessor on each
     * image.
     */
    private void buildImageOptions(boolean rotateLandscape)
    {
        if (rotateLandscape) {
            displayOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .showImageForEmptyUri(placeholder)
                    .showImageOnFail(placeholder)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .preProcessor(new GalleryItemActivity.RotateLandscapeProcessor())
                    .build();
        }
        else {
            displayOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .showImageForEmptyUri(placeholder)
                    .showImageOnFail(placeholder)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    /**
     * Null or empty names are ignored, but the avatar row is refreshed either way.
     */
    public void setNewContactName(String contactName)
    {
        if (!TextUtils.isEmpty(contactName)) {
            newContactName = contactName;
            nameEmpty = false;
        }
        notifyItemChanged(0);
    }


    /**
     * The order matters: a contact with a negative id is created first, so the photo, rows and
     * sync below use its new id. The photo is saved only when photoUri is non-null. setPhoto sets
     * it, and setMode and removeUnsaved clear it.
     */
    public void saveDetails()
    {
        if (activity.getContactId() < 0) {
            // create the contact
            final long contactId = ContactsProviderUtils.createContact(activity, newContactName);
            activity.setContactId(contactId);
        }
        else if (activity.getContactId() >= 0 && newContactName != null) {
            ContactsProviderUtils.updateDisplayName(activity.getContentResolver(), activity.getContactId(), this.newContactName);
        }

        if (photoUri != null) {
            savePhoto();
            ContactsProviderUtils.clearImageCache(activity.getContactId());
        }

        if (details != null) {
            ContactsProviderUtils.updateContactDetails(activity, activity.getContactId(), details, addedDetails);
        }
        // request a sync operation
        ContactsProviderUtils.requestSync(activity);
    }

    /**
     * True when there is a new name, a photo source or a deleted row, or when any row reports
     * isDirty.
     */
    public boolean hasChanges()
    {
        if (TextUtils.isEmpty(newContactName) && TextUtils.isEmpty(photoUri) && addedDetails.isEmpty()) {
            for (ContactDataRow detail : details) {
                if (detail.isDirty()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Rows with negative ids are collected first and removed afterwards, because removing from
     * details inside the for-each loop would throw ConcurrentModificationException. Dirty rows
     * with non-negative ids are reverted instead.
     */
    public void removeUnsaved()
    {
        newContactName = null;
        photoUri = null;
        // remove if detail id < 0 and clean the dirty ones
        final List<ContactDataRow> removal = new ArrayList<>();
        if (details != null) {
            for (ContactDataRow detail : details) {
                if (detail.getId() < 0) {
                    removal.add(detail);
                }
                else if (detail.isDirty()) {
                    // restore previous value
                    detail.revert();
                }
            }
            for (ContactDataRow row: removal) {
                removeDetail(row);
            }
        }
    }

    public ContactDataRow getPendingDetail()
    {
        return pendingDetail;
    }

    public void setPendingDetail(ContactDataRow detail)
    {
        pendingDetail = detail;
    }

    /**
     * Sets the type only for kinds 0 and 1, and leaves other kinds unchanged. pendingDetail must
     * be set before this call.
     */
    public void setPendingLabel(int label)
    {
        if (pendingDetail.getKind() == 0) {
            pendingDetail.setType(label);
        }
        else if (pendingDetail.getKind() == 1) {
            pendingDetail.setType(label);
        }
    }

    /**
     * Needs a non-null pendingDetail. A row already in details only gets its view refreshed. A new
     * kind 1 row goes just before the last row, and a new kind 0 row goes at lastPhoneIndex, above
     * the kind 2 add row. Example: kinds [0, 2, 1, 3] plus a new kind 1 row give [0, 2, 1, new,
     * 3], and position 4 is notified. New rows of other kinds are not inserted.
     */
    public void commitPendingDetail()
    {
        final int pendingPos = details.indexOf(pendingDetail);
        if (pendingPos < 0) {
            if (pendingDetail.getKind() == 1) {
                details.add(details.size() - 1, pendingDetail);
                notifyItemInserted(details.size() - 1);
            }
            else if (pendingDetail.getKind() == 0) {
                int position = lastPhoneIndex();
                details.add(position, pendingDetail);
                // The details index maps to adapter position index + 1.
                notifyItemInserted(position + 1);
            }
        }
        else {
            notifyItemChanged(pendingPos + 1);
        }
        pendingDetail = null;
    }


    /**
     * Rebuilds displayOptions, with the rotating preprocessor if rotateLandscape is true, and
     * refreshes row 0 so bindAvatar loads the new source.
     */
    public void setPhoto(String photoUri, boolean photoUpdated, boolean rotateLandscape)
    {
        this.photoUpdated = photoUpdated;
        this.photoUri = photoUri;
        buildImageOptions(rotateLandscape);
        notifyItemChanged(0);
    }

    /**
     * "NO_PHOTO" clears the contact's photo and caches a rounded copy of the placeholder. Any
     * other source stores photoBitmap, which bindAvatar loaded earlier, and caches a rounded copy
     * of it. Exceptions while storing are logged and not rethrown, and clearImageCache is called
     * for the contact in both cases.
     */
    private void savePhoto()
    {
        final ContentResolver resolver = activity.getContentResolver();
        if (!TextUtils.isEmpty(photoUri)) {
            BitmapDrawable drawable;
            if (photoUri.equals("NO_PHOTO")) {
                // remove the photo
                ContactsProviderUtils.setContactPhoto(activity.getContentResolver(), activity.getContactId(), null, 0);
                // set a default drawable to cache
                Bitmap bitmap = ImageCodec.loadDrawableBitmap(activity.getBaseContext(), R.drawable.ic_placeholder_large);
                bitmap = BitmapUtils.roundCorners(bitmap, ContextCompat.getColor(activity, R.color.background_color));
                drawable = new BitmapDrawable(activity.getResources(), bitmap);
                ContactsProviderUtils.cachePhotoDrawable(activity.getContactId(), drawable);
            }
            else {
                try {
                    // store the image in the contact
                    ContactsProviderUtils.setContactPhoto(resolver, activity.getContactId(), photoBitmap, null);
                    // cache the stored image
                    drawable = new BitmapDrawable(activity.getResources(), BitmapUtils.roundCorners(photoBitmap, ContextCompat.getColor(activity, R.color.background_color)));
                    ContactsProviderUtils.cachePhotoDrawable(activity.getContactId(), drawable);
                } catch (Exception e) {
                    AppLog.logErrorWithTag(LOG_TAG, e.getMessage());
                }
            }
            ContactsProviderUtils.clearImageCache(activity.getContactId());
        }
    }

    /**
     * Holds the views of one detail row. Holders are recycled across modes, so both binders set
     * the visibility of the round actions, call button and edit icon on each bind.
     */
    public static class ContactDetailViewHolder extends RecyclerView.ViewHolder
    {
        private final ViewGroup dataPanel, buttonsPanel;
        private final TextView fieldName, fieldValue;
        private final FlatRoundButton primaryAction, secondaryAction;
        private final FlatButton callButton;
        private final ImageView editIcon;

        public ContactDetailViewHolder(View view)
        {
            super(view);
            dataPanel = (ViewGroup) view.findViewById(R.id.dataPanel);
            buttonsPanel = (ViewGroup) view.findViewById(R.id.buttonsPanel);
            fieldName = (TextView) view.findViewById(R.id.field_name);
            fieldValue = (TextView) view.findViewById(R.id.field_value);
            primaryAction = (FlatRoundButton) view.findViewById(R.id.action1);
            secondaryAction = (FlatRoundButton) view.findViewById(R.id.action2);
            callButton = (FlatButton) view.findViewById(R.id.call_button);
            editIcon = (ImageView) view.findViewById(R.id.edit_icon);
            // setPadding takes pixels, so this inset does not scale with screen density.
            callButton.setPadding(20, 0, 30, 0);
            callButton.setCompoundDrawablePadding(20);
        }

    }

    /**
     * Views of an add-number or add-e-mail row; bindContactHolder sets the text, the tinted icon
     * and the container's click listener.
     */
    public static class AddFieldViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView addFieldText;
        private final ImageView addFieldIcon;
        private final ViewGroup addFieldContainer;

        public AddFieldViewHolder(View view)
        {
            super(view);
            addFieldContainer = (ViewGroup) view.findViewById(R.id.add_field_container);
            addFieldIcon = (ImageView) view.findViewById(R.id.add_field_icon);
            addFieldText = (TextView) view.findViewById(R.id.add_field_text);
        }

    }

    /**
     * Views of the avatar header: bindAvatar fills the image and name, and the binders set
     * clickability and the favorite star.
     */
    public static class AvatarViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView avatarImage, favoriteIcon;
        private final TextView nameText;
        private final RelativeLayout avatarLayout;

        public AvatarViewHolder(View view)
        {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
            avatarLayout = (RelativeLayout) view.findViewById(R.id.avatar_layout);
            avatarImage = (ImageView) view.findViewById(R.id.image);
            favoriteIcon = (ImageView) view.findViewById(R.id.favorite);
        }

    }

}
