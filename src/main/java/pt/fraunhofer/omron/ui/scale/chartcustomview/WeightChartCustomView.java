/*
 * Chart surface view for weight measures. It differs from the generic chart view only in creating
 * a WeightChartRenderer, built from this view's context and the given surface holder, as its
 * render thread.
 */
package pt.fraunhofer.omron.ui.scale.chartcustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartCustomView;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartRenderThread;

public class WeightChartCustomView extends ChartCustomView<IWeightMeasure> {

    public WeightChartCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ChartRenderThread<IWeightMeasure> createRenderThread(SurfaceHolder holder) {
        return new WeightChartRenderer(getContext(), holder);
    }
}
