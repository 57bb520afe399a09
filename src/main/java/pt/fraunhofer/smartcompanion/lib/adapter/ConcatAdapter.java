package pt.fraunhofer.smartcompanion.lib.adapter;

import android.widget.BaseAdapter;

/**
 * Type of the list adapter that joins the section adapters of ScEnhancedListActivity into one
 * list. Only the field's type is used: nothing in the app builds one or calls a member of it.
 */
public abstract class ConcatAdapter extends BaseAdapter {
}
