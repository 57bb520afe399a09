package pt.fraunhofer.smartcompanion.lib.views.customchart;

/**
 * onPaused runs on the render thread, and the rest on the UI thread.
 */
public interface ChartCallback<T> {
    void onNextClicked();
    void onBackClicked();
    void onChartReady();
    void onPaused();
    void showTooltip(int x, int y, T item);
    void hideTooltip();
}
