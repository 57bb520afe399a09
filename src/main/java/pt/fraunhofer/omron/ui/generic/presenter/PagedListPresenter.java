/*
 * Pages stored measures into a chart view. load first counts the items in the background, then, if
 * there are any and the view can take more, fetches the page at the current offset. Back and next
 * move the offset four items at a time, bounded by the count, and each move cancels a running page
 * fetch before starting a new one. Fetched pages are reversed, and only the first non-empty one
 * goes to showPage while later ones pause the chart.
 */
package pt.fraunhofer.omron.ui.generic.presenter;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.omron.domain.MeasureRepository;
import pt.fraunhofer.omron.domain.OmronServiceManager;
import pt.fraunhofer.omron.ui.generic.contract.PagedView;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartCallback;

/**
 * Loads the stored measures page by page and hands them to the chart view.
 */
public class PagedListPresenter<T> implements ChartCallback<T> {

    private static final String LOG_TAG = "a";

    private final PagedView<T> view;
    private final MeasureRepository<T> repository;
    private final OmronServiceManager connection;

    /**
     * Page offset, zero or negative, moved in steps of four items.
     */
    private int offset = 0;
    /**
     * Last loaded page; while null, the next non-empty page goes through showPage.
     */
    private List<T> pages;
    private AsyncTask task;
    private int total = 0;

    public PagedListPresenter(PagedView<T> view, OmronServiceManager connection,
                              MeasureRepository<T> repository) {
        this.view = view;
        this.connection = connection;
        this.repository = repository;
    }

    public void load() {
        AppLog.logDebugWithTag(LOG_TAG, "#initialize");

        new CountTask().execute();
    }

    public void reset() {
        offset = 0;
        pages = null;

        load();
    }

    @Override
    public void onBackClicked() {
        // With total 10, the offset goes 0, -4, -8; a move to -12 fails because 12 >= 10 and is
        // undone, so no page loads.
        offset = offset - 4;

        if (Math.abs(offset) >= total) {
            offset = offset + 4;
        } else {
            loadPage(offset);
        }
    }

    @Override
    public void onPaused() {
        AppLog.logVerbose(LOG_TAG, "#onPaused()");

        view.showPage(pages, false, hasMore(), isOffset());
    }

    @Override
    public void onNextClicked() {
        offset = offset + 4;

        // Moving forward from 0 would give 4, which is clamped back to 0 without loading; from -4
        // it reaches 0 and loads.
        if (offset > 0) {
            offset = 0;
        } else {
            loadPage(offset);
        }
    }

    public void refresh() {
        if (!connection.isBluetoothEnabled()) {
            view.resetScroll();
        } else {
            view.showConnectionError();
        }
    }

    @Override
    public void showTooltip(final int i, final int x, final T value) {
        view.updateItem(i, x, value);
    }

    @Override
    public void hideTooltip() {
        view.hidePopup();
    }

    @Override
    public void onChartReady() {
        task = new PageTask().execute(offset);
    }

    private void loadPage(final int offset) {
        view.hidePopup();

        if (task != null) {
            // cancel(true) keeps a superseded fetch from reaching onPostExecute and replacing the
            // newer page.
            task.cancel(true);
        }

        task = new PageTask().execute(offset);
    }

    private class PageTask extends AsyncTask<Integer, Void, List<T>> {

        @Override
        protected void onPostExecute(final List<T> list) {
            onPageLoaded(list);
        }

        protected List<T> loadItems(final Integer... integers) {
            // The repository takes the absolute offset, for example -8 becomes 8.
            return repository.getPage(Math.abs(integers[0]));
        }

        protected void onPageLoaded(final List<T> source) {
            if (source != null) {
                Collections.reverse(source);

                // Only the first non-empty page goes to showPage, with scroll set to true. Later
                // pages only pause the chart.
                if (source.size() > 0 && pages != null) {
                    view.pauseChart();
                } else if (source.size() > 0) {
                    AppLog.logVerbose(LOG_TAG, "#AssyncTask -> First data");

                    view.showPage(source, true, hasMore(), isOffset());
                }
            }

            // Stored even when null or empty; only null lets a later non-empty page go through
            // showPage again.
            pages = source;
        }

        @Override
        protected List<T> doInBackground(final Integer[] params) {
            return loadItems(params);
        }
    }

    private boolean hasMore() {
        // With total 10, offset -4 gives 8 < 10, so more remain; offset -8 gives 12, so none do.
        return Math.abs(offset) + 4 < total;
    }

    private boolean isOffset() {
        return offset != 0;
    }

    private class CountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(final Integer integer) {
            onCountLoaded(integer);
        }

        protected Integer countItems(final Void... nul) {
            return repository.size();
        }

        protected void onCountLoaded(final Integer nr) {
            total = nr;

            // With no items, the view shows its empty state and no page fetch starts.
            if (nr == 0) {
                view.showEmpty();

                return;
            }

            if (view.canLoadMore()) {
                task = new PageTask().execute(offset);
            }
        }

        @Override
        protected Integer doInBackground(final Void[] params) {
            return countItems(params);
        }
    }
}
