/*
 * ListItemHolder is a generic RecyclerView holder for list_item rows, each showing one item of
 * type T. bind asks the subclass to fill the views through bindItem, then wires four tap targets:
 * the whole row, a checkbox and two action buttons. Each target reports the same item to its own
 * listener type. Each listener may be null, which removes that tap handling.
 */
package pt.fraunhofer.smartcompanion.lib.views.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;
import pt.fraunhofer.smartcompanion.lib.views.spinners.FlatCheckBox;

/**
 * T is the type of item shown in the row and passed back to the listeners.
 */
public abstract class ListItemHolder<T> extends RecyclerView.ViewHolder {
    protected final RoundedImageView image;
    protected final ImageView favorite;
    protected final TextView mainText;
    protected final TextView subText;
    protected final TextView rightText;
    /**
     * The checkbox and both action buttons are null-checked in bind, so layouts may leave them
     * out.
     */
    protected final FlatCheckBox checkbox;
    protected final FlatRoundButton actionButton1;
    protected final FlatRoundButton actionButton2;
    protected final ImageView rightImage;

    public ListItemHolder(View itemView) {
        super(itemView);

        image = (RoundedImageView) itemView.findViewById(R.id.image);
        favorite = (ImageView) itemView.findViewById(R.id.favorite);
        mainText = (TextView) itemView.findViewById(R.id.main_text);
        subText = (TextView) itemView.findViewById(R.id.sub_text);
        rightText = (TextView) itemView.findViewById(R.id.right_text);
        checkbox = (FlatCheckBox) itemView.findViewById(R.id.checkbox);
        actionButton1 = (FlatRoundButton) itemView.findViewById(R.id.actionButton1);
        actionButton2 = (FlatRoundButton) itemView.findViewById(R.id.actionButton2);
        rightImage = (ImageView) itemView.findViewById(R.id.right_image);
    }

    /**
     * Each listener is wrapped in a closure holding the item from this call, so a tap reports the
     * item most recently bound. Rebinding a recycled holder replaces every listener or clears it
     * with null.
     */
    public void bind(final T item,
                     final ItemClickListener<T> itemListener,
                     final CheckListener<T> checkListener,
                     final Action1Listener<T> action1Listener,
                     final Action2Listener<T> action2Listener) {
        // Content is bound before listeners, so the subclass sees the item first.
        bindItem(item);

        // The whole row is the tap target; a null listener removes row tap handling.
        itemView.setOnClickListener(itemListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(item);
            }
        });

        // Skipped when the layout has no checkbox; the listener receives the item, not the checked
        // state.
        if (null != checkbox) {
            checkbox.setOnClickListener(checkListener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkListener.onCheck(item);
                }
            });
        }

        // Each action button is optional and reports the same item to its own listener type.
        if (null != actionButton1) {
            actionButton1.setOnClickListener(action1Listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action1Listener.onAction1(item);
                }
            });
        }

        if (null != actionButton2) {
            actionButton2.setOnClickListener(action2Listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action2Listener.onAction2(item);
                }
            });
        }

    }

    /**
     * Subclasses copy the item's data into the protected views; the listener wiring is done by
     * bind.
     */
    public abstract void bindItem(T item);

    /**
     * Each tap target has its own single-method listener type, so callers provide only the ones
     * they need and pass null for the rest.
     */
    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface CheckListener<T> {
        void onCheck(T item);
    }

    public interface Action1Listener<T> {
        void onAction1(T item);
    }

    public interface Action2Listener<T> {
        void onAction2(T item);
    }

    /**
     * The layout the item view must be inflated from, because the constructor looks up its ids.
     */
    public static int getLayoutId() {
        return R.layout.list_item;
    }
}
