package pt.fraunhofer.omron.ui.generic.contract;

import java.util.List;

public interface PagedView<T> {

    void pauseChart();

    void showConnectionError();

    void hidePopup();

    /**
     * Method invoked once we want to show some data to the user
     * like the list with the pages to draw the chart.
     *
     * @param source list of items to draw.
     */
    void showPage(List<T> source, boolean scroll, boolean next, boolean back);

    void showEmpty();

    /**
     * When this is false, counting does not start the first page load; onChartReady starts it
     * instead.
     */
    boolean canLoadMore();

    void resetScroll();

    void updateItem(int i, int x, T value);
}
