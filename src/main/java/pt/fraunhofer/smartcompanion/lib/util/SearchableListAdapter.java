/*
 * Backs a list view with items from a SectionProvider and supports search that ignores accents and
 * case. The constructor copies the provider's items into allItems, which stays fixed, and into
 * items, which holds what is shown. ItemFilter matches allItems by each item's toString and
 * publishes its result into items. getView asks the provider for each row and highlights the
 * separate filterText, set through setFilterText, in the provider's header views.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScEnhancedListActivity;

public class SearchableListAdapter<E> extends BaseAdapter {

    private static final String TAG = "e";

    private final Context context;

    private final ScEnhancedListActivity.SectionProvider<E> itemSource;

    private final List<E> allItems;

    private List<E> items;

    private String filterText;

    private Filter filter;

    public SearchableListAdapter(Context context, ScEnhancedListActivity.SectionProvider<E> itemSource) {
        this.context = context;
        this.itemSource = itemSource;
        // Both lists are new ArrayList copies, so later changes to the provider's list are not
        // seen; items is then replaced by each filter result.
        this.items = new ArrayList<E>(this.itemSource.getItems());
        this.allItems = new ArrayList<E>(items);
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int i) {
        // Positions past the end give null rather than throwing; negative positions are not
        // checked.
        return items.size() > i ? items.get(i) : null;
    }


    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever filtering reorders the list.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewGroup v = (ViewGroup) itemSource.getItemView(items.get(i), view, viewGroup, false);

        // Highlighting runs only with a non-empty filter, so highlightMatches is never reached
        // from here with an empty or unset filterText.
        if (!TextUtils.isEmpty(filterText)) {
            for (TextView headerView : itemSource.createHeaderViews(v)) {
                headerView.setText(highlightMatches(headerView.getText()));
            }
        }

        return v;
    }


    public Filter getFilter() {
        // Created once and reused, so every filter request goes through the same ItemFilter.
        if (filter == null) {
            filter = new ItemFilter<E>();
        }
        return filter;
    }

    public static String normalize(CharSequence original) {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // then removes: "Conceição" becomes "Conceicao".
        return Normalizer.normalize(original, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Sets the text entered by the user when filtering.
     */
    public void setFilterText(String filterText) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Normalised before lowercasing, with the locale current at the call; highlightMatches
        // relies on this stored value.
        this.filterText = normalize(filterText).toLowerCase(locale);
    }

    /**
     * Generate a new {@link CharSequence} with the sub-string that matches the current filter
     * highlighted.
     */
    public CharSequence highlightMatches(CharSequence original) {
        Locale locale = context.getResources().getConfiguration().locale;
        String originalLowercase = normalize(original).toLowerCase(locale);

        // Matching runs on the normalised lowercase copy, but spans go onto the original at the
        // same indices. The Math.min clamps keep span ends inside the original when the two
        // lengths differ.
        int start = originalLowercase.indexOf(filterText);
        if (start < 0) return original;


        Spannable sb = new SpannableString(original);
        while (start >= 0) {
            int spanStart = Math.min(start, original.length());
            int spanEnd = Math.min(start + filterText.length(), original.length());
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_color));
            sb.setSpan(fcs, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes at the end of the previous match, so matches never overlap: filter
            // "ana" in "banana" marks only indices 1 to 4.
            start = originalLowercase.indexOf(filterText, spanEnd);
        }


        return sb;
    }

    private class ItemFilter<T> extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Filter runs this on a worker thread; it reads allItems and builds new lists, so the
            // shown list is untouched until publishResults runs on the UI thread.
            if (constraint != null && constraint.length() > 0) {
                final Locale l = context.getResources().getConfiguration().locale;
                // The constraint is lowercased and then normalised, whereas each item below is
                // normalised and then lowercased.
                final CharSequence query = normalize(constraint.toString().toLowerCase(l));

                List<E> list = new ArrayList<E>(allItems);
                final int count = list.size();
                final ArrayList<E> nlist = new ArrayList<E>();

                for (int i = 0; i < count; i++) {
                    final E item = list.get(i);
                    final String normalizedValue = normalize(item.toString()).toLowerCase(l);

                    if (normalizedValue.contains(query)) {
                        nlist.add(item);
                    }
                }

                // Prefix matches move to the front, and Collections.sort is stable, so each group
                // keeps allItems order. Query "an" puts "Ana" ahead of "Joana", and "Luana" keeps
                // its place relative to "Joana".
                Collections.sort(nlist, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        String lhsName = normalize(lhs.toString()).toLowerCase(l);
                        String rhsName = normalize(rhs.toString()).toLowerCase(l);
                        boolean lhsStartsWith = lhsName.startsWith(query.toString());
                        boolean rhsStartsWith = rhsName.startsWith(query.toString());
                        if (lhsStartsWith && !rhsStartsWith) {
                            return -1;
                        } else if (!lhsStartsWith && rhsStartsWith) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                result.values = nlist;
                result.count = nlist.size();
            } else {
                // A null or empty constraint restores a copy of every item in its original order.
                List<E> list = new ArrayList<E>(allItems);
                result.values = list;
                result.count = list.size();
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<E>) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
