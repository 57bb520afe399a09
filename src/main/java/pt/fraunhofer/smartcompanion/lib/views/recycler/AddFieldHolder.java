/*
 * AddFieldHolder is an abstract RecyclerView holder for an "add" row built from the
 * details_add_item layout. bind first lets the subclass restore the row through reset, then routes
 * taps on the container to the given Callback. The item view must be inflated from getLayoutId's
 * layout, because the constructor looks up views by that layout's ids.
 */
package pt.fraunhofer.smartcompanion.lib.views.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;

public abstract class AddFieldHolder extends RecyclerView.ViewHolder {
    protected final LinearLayout container;
    protected final ImageView icon;
    protected final TextView text;

    public AddFieldHolder(View itemView) {
        super(itemView);

        container = (LinearLayout) itemView.findViewById(R.id.add_field_container);
        icon = (ImageView) itemView.findViewById(R.id.add_field_icon);
        text = (TextView) itemView.findViewById(R.id.add_field_text);
    }

    public void bind(final Callback callback) {
        // reset runs before the listener is wired, so the subclass restores the row on every bind,
        // including when a recycled holder is reused.
        reset();

        // A null callback clears any listener left by an earlier bind, so a reused holder never
        // fires the previous row's callback.
        if (callback != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick();
                }
            });
        } else {
            container.setOnClickListener(null);
        }
    }

    public abstract void reset();

    public interface Callback {
        void onClick();
    }

    /**
     * The layout the item view must be inflated from; the constructor looks up
     * add_field_container, add_field_icon and add_field_text in it.
     */
    public static int getLayoutId() {
        return R.layout.details_add_item;
    }
}
