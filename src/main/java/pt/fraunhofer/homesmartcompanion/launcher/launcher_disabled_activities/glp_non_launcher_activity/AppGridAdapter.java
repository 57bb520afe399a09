/*
 * Adapts launcher buttons to a RecyclerView grid. The constructor snapshots each button into an
 * AppEntry, holders are inflated from a layout with the click listener attached, and binding
 * copies the entry at a position into its holder.
 */
package pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

public class AppGridAdapter extends RecyclerView.Adapter {
    public static final String TAG = "b";

    private OnAppClickListener listener;

    private List<AppEntry> items = new ArrayList<>();

    private Context context;

    /**
     * The snapshot is taken once, so later button changes need a new adapter. Entries keep the
     * order of the given list, which lets click positions index back into that list.
     */
    public AppGridAdapter(Context context, List<LauncherButton> items, OnAppClickListener listener) {
        this.listener = listener;
        for(LauncherButton button : items) {
            this.items.add(new AppEntry(button.getLabel(), button.getIcon(), button.getAppFacade().getClassName(), button.hasNotification()));
        }
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds its holders through
        // createHolder.
        bindHolder((GlpNonLauncherAppHolder)holder, position);
    }

    public GlpNonLauncherAppHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.glp_non_launcher_app, null);
        return new GlpNonLauncherAppHolder(v, listener);
    }

    public void bindHolder(GlpNonLauncherAppHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
