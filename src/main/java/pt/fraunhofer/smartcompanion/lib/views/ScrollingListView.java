/*
 * ScrollingListView is a RelativeLayout that inflates a ListView from the scrolling_list layout
 * into itself and exposes it. Adapters set here are kept in a field and passed on to that inner
 * ListView, and getListView gives direct access for anything else.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import pt.fraunhofer.smartcompanion.lib.R;

public class ScrollingListView extends RelativeLayout {

    /**
     * Package-private, so other classes in this package can reach the inner list and adapter
     * directly.
     */
    ListView listView;
    ListAdapter adapter;

    public ScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public ScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public ListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Keeps its own reference so getAdapter returns exactly what was passed here.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        this.listView.setAdapter(this.adapter);
    }

    public ListView getListView() {
        return this.listView;
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's views to this view and returns
        // this view, so the lookup below searches inside it.
        View v = ListView.inflate(context, R.layout.scrolling_list, this);
        this.listView = (ListView) v.findViewById(R.id.scrolling_list);
        // -1 is View.NO_ID. When this view has an id, for example from XML, the inner list is
        // given the same id.
        if (this.getId() != -1) {
            this.listView.setId(this.getId());
        }
        // Replaces the list's default divider with the library's list_divider drawable.
        this.listView.setDivider(ContextCompat.getDrawable(context, R.drawable.list_divider));
    }

}
