/*
 * Holds one weight measure for the measure screen. setMeasure stores it and returns it to the view
 * through onResult at once. saveMeasure writes it to the repository on an AsyncTask, then calls
 * the view's onCompleted on the main thread. setMeasure has to run first, or null is what reaches
 * the repository.
 */
package pt.fraunhofer.omron.ui.scale.presenter;

import android.os.AsyncTask;

import pt.fraunhofer.omron.domain.MeasureRepository;
import pt.fraunhofer.omron.domain.NavigationHelper;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.ui.generic.contract.ResultCallback;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class WeightMeasurePresenter {
    private static final String TAG = "c";

    private final ResultCallback<IWeightMeasure> view;
    private final MeasureRepository<IWeightMeasure> saver;
    private final NavigationHelper unitConverter;
    private IWeightMeasure measure;

    public WeightMeasurePresenter(ResultCallback<IWeightMeasure> view, MeasureRepository<IWeightMeasure> repo, NavigationHelper unitConverter) {
        this.view = view;
        this.saver = repo;
        this.unitConverter = unitConverter;
    }

    public void setMeasure(IWeightMeasure measure) {
        AppLog.logVerbose(TAG, "#initialize()");
        this.measure = measure;
        // This callback runs synchronously, so the view must be ready to display before calling
        // setMeasure.
        view.onResult(measure);
    }

    public void saveMeasure() {
        // AsyncTask.execute has to be called from the main thread, as the save button's click
        // handler does.
        new SaveMeasureTask().execute(measure);
    }

    private class SaveMeasureTask extends AsyncTask<IWeightMeasure, Void, Void> {
        @Override
        protected Void doInBackground(IWeightMeasure... params) {
            // The repository write happens off the main thread.
            saver.save(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the view may navigate from here.
            view.onCompleted();
        }
    }

}
