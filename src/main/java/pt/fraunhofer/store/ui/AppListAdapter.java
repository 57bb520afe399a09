/*
 * Feeds a list view a flat list of rows that mixes section headers with app and SKU entries, each
 * row holding a title and an icon resource. Callers fill it with clear, addSection, addApp and
 * addSkuItem. addSection also records the header's position, which drives the view type and the
 * section lookups. getView inflates one of two layouts per view type, caches its widgets in a
 * ViewHolder stored as the view's tag, and reuses recycled views.
 */
package pt.fraunhofer.store.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AppListAdapter extends BaseAdapter {
  private static final String TAG = "a";

  private final LayoutInflater inflater;

  private final List<Row> rows = new ArrayList<>();

  // Positions in rows that hold section headers
  private final List<Integer> sectionIndices = new ArrayList<>();

  /**
   * Set once at construction; it controls the separator frame in entry rows only, never in
   * headers.
   */
  private final boolean showSeparators;

  @Override
  public Object getItem(int position) {
    return getRow(position);
  }

  public static class Row {
    final String title;

    final int iconResId;

    public Row(String title, int iconResId) {
      this.title = title;
      this.iconResId = iconResId;
    }

    /**
     * A null SkuItem yields a row with a null title and no icon. A non-bundle takes the color
     * resource of the app matching its first app id, so its app id list must not be empty.
     */
    public Row(SkuItem skuItem) {
      if (skuItem != null) {
        this.title = skuItem.getName();
        if (skuItem.isBundle()) {
          this.iconResId = R.drawable.ic_launcher_manageapps;
        } else {
          int appResId = skuItem.getAppIds().get(0);
          iconResId =
                  SmartCompanionApplication.getAppsHolder().findApp(appResId, false).getColorRes();
        }
      } else {
        title = null;
        // -1 means "no icon"; getView then leaves the ImageView as it is.
        iconResId = -1;
      }
    }

    public Row(AppFacade app, Context context) {
      this.title = app.getLabel(context);
      this.iconResId = app.getColorRes();
    }
  }

  public AppListAdapter(Context context, boolean showSeparators) {
    this.showSeparators = showSeparators;
    this.inflater = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

  }

  public void clear() {
    sectionIndices.clear();
    rows.clear();
  }

  public void addSkuItem(SkuItem item) {
    rows.add(new Row(item));
  }

  public void addApp(AppFacade app, Context context) {
    rows.add(new Row(app, context));
  }

  public void addSection(String section) {
    rows.add(new Row(section, -1));
    // The new header's position is the last index. Headers are appended in order, so this list
    // stays ascending, which the early break in getSectionIndex relies on.
    sectionIndices.add(rows.size() - 1);
  }

  // Counts the section headers placed at or before the given position
  public int getSectionIndex(final int position) {
    // Example: with headers at 0 and 5, position 3 gives 1, position 5 gives 2, and a position
    // before the first header gives 0. Subtract one from the result to pass it to getSectionStart.
    int sectionIndex = 0;
    for (int sectionStart : sectionIndices) {
      if (position < sectionStart) {
        break;
      }
      ++sectionIndex;
    }
    return sectionIndex;
  }

  public int getSectionStart(int sectionIndex) {
    // Throws IndexOutOfBoundsException when sectionIndex is not below the number of headers.
    return sectionIndices.get(sectionIndex);
  }

  @Override
  public int getItemViewType(int position) {
    // 1 marks a header and 0 an entry. These values must stay below getViewTypeCount. contains
    // scans the whole list on each call.
    return sectionIndices.contains(position) ? 1 : 0;
  }

  @Override
  public int getCount() {
    return rows.size();
  }

  public Row getRow(final int position) {
    return rows.get(position);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    int rowType = getItemViewType(position);
    ViewHolder holder;

    if (convertView == null) {
      holder = new ViewHolder();
      switch (rowType) {
        case 0:
          convertView = inflater.inflate(R.layout.store_app_row,
                  parent, false);
          holder.title = (TextView) convertView.findViewById(R.id.title);
          holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
          FrameLayout separator = (FrameLayout) convertView.findViewById(
                  R.id.app_separator_frameLayout);
          separator.setVisibility(showSeparators ? View.VISIBLE : View.GONE);
          convertView.setTag(holder);
          break;
        case 1:
          convertView = inflater.inflate(R.layout.enhanced_list_section_header,
                  parent, false);
          holder.title = (TextView) convertView.findViewById(
                  R.id.list_header_title);
          convertView.setTag(holder);
          // A disabled header with no click listener is not clickable.
          convertView.setEnabled(false);
          convertView.setOnClickListener(null);
          break;
        default:
          AppLog.logErrorWithTag(TAG, "Row type does not match: " + rowType);
          break;
      }
    } else {
      // A recycled view comes from a row of the same view type, so its tag holds a holder with the
      // matching fields.
      holder = (ViewHolder) convertView.getTag();
    }

    holder.title.setText(rows.get(position).title);
    int resId;
    // Header rows always carry -1, so the null icon field of a header holder is never used here.
    if ((resId = rows.get(position).iconResId) != -1) {
      holder.icon.setImageResource(resId);
    }
    return convertView;
  }

  @Override
  public long getItemId(final int position) {
    // The position serves as the id, so ids change whenever rows are inserted or cleared.
    return position;
  }

  private static class ViewHolder {
    public ImageView icon;
    public TextView title;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the two values that getItemViewType returns.
    return 2;
  }
}
