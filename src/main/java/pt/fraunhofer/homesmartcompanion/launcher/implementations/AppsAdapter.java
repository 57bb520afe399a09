/*
 * List adapter over launcher buttons for the launcher grid, where each button builds its own item
 * view. Two view types are reported so that contact buttons and other buttons do not get each
 * other's recycled views. setApps() swaps the list without notifying; refresh() posts the change
 * notification to the front of the main thread queue.
 */
package pt.fraunhofer.homesmartcompanion.launcher.implementations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.launcher.buttons.ContactButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

public class AppsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<LauncherButton> apps;

    public AppsAdapter(Context context, List<LauncherButton> apps, boolean isPortrait) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.apps = apps;
    }

    /**
     * Does not notify the view; callers follow it with refresh().
     */
    public void setApps(List<LauncherButton> apps) {
        this.apps = apps;
    }

    public void refresh() {
        // Posting to the main looper lets refresh() be called from any thread, and the front of
        // the queue makes the update run before other pending messages.
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                AppsAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Contact buttons use their own view type
        if (apps.get(position) instanceof ContactButton) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the button.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The button gets the recycled view, which Android only offers from the same view type,
        // and builds or reuses its own layout.
        return apps.get(position).getView(parent, convertView, position, inflater);
    }
}
