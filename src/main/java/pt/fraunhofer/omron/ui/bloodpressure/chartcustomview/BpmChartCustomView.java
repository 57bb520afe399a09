/*
 * Binds the generic chart view to blood pressure measures by supplying BpChartRenderer as its
 * render thread.
 */
package pt.fraunhofer.omron.ui.bloodpressure.chartcustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartCustomView;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartRenderThread;

/**
 * Display a list of blood pressure measures.
 */
public class BpmChartCustomView extends ChartCustomView<IBloodPressureMeasure> {

    public BpmChartCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ChartRenderThread<IBloodPressureMeasure> createRenderThread(SurfaceHolder holder) {
        // A new renderer is made for each holder passed in, built with this view's context.
        return new BpChartRenderer(getContext(), holder);
    }
}
