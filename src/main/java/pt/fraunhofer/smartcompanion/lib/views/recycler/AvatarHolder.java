/*
 * AvatarHolder is an abstract RecyclerView holder for an avatar row (image, name, favorite marker)
 * built from the details_avatar_item layout. bind hands the image and texts to the subclass's
 * bindBase, then wires taps on the image and the name to optional listeners. Passing null for a
 * listener removes that tap handling, so a reused holder keeps nothing from an earlier bind.
 */
package pt.fraunhofer.smartcompanion.lib.views.recycler;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;

public abstract class AvatarHolder extends RecyclerView.ViewHolder {
    protected final TextView name;
    protected final RelativeLayout avatarLayout;
    protected final ImageView image;
    /**
     * Looked up here but never used by this class; subclasses may use it.
     */
    protected final ImageView favorite;

    public AvatarHolder(View itemView) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.name);
        avatarLayout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
        image = (ImageView) itemView.findViewById(R.id.image);
        favorite = (ImageView) itemView.findViewById(R.id.favorite);
    }

    public void bind(Drawable imageDrawable, String nameText, String roleText,
                     final ImageClickListener imageListener,
                     final NameClickListener nameListener) {
        this.bindBase(imageDrawable, nameText, roleText);

        // A listener is only created when one is given; null removes any earlier one.
        image.setOnClickListener(imageListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageListener.onClick();
            }
        });

        // setOnClickListener(null) does not make a view non-clickable, so the flag is reset by
        // hand. Otherwise a reused holder that once had a listener would still react to touches.
        if(imageListener == null){
            image.setClickable(false);
        } else {
            image.setClickable(true);
        }

        // Same pattern for the name: a null listener clears the one from an earlier bind.
        name.setOnClickListener(nameListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameListener.onClick();
            }
        });

    }

    /**
     * Subclasses show the drawable and texts in their own way; this class has no view for the role
     * text.
     */
    public abstract void bindBase(Drawable imageDrawable, String nameText, String roleText);

    public interface ImageClickListener {
        void onClick();
    }

    public interface NameClickListener {
        void onClick();
    }

    /**
     * The layout the item view must be inflated from; the constructor looks up name,
     * avatar_layout, image and favorite in it.
     */
    public static int getLayoutId() {
        return R.layout.details_avatar_item;
    }
}
