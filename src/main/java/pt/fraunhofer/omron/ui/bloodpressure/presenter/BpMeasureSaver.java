package pt.fraunhofer.omron.ui.bloodpressure.presenter;

import android.os.AsyncTask;

import pt.fraunhofer.omron.domain.MeasureRepository;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.ui.generic.contract.ResultCallback;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * A class which can save a {@link IBloodPressureMeasure} entity through a repository
 */
public class BpMeasureSaver {

    private final static String tag = "b";

    private final ResultCallback<IBloodPressureMeasure> view;
    private final MeasureRepository<IBloodPressureMeasure> repository;
    private IBloodPressureMeasure measure;

    public BpMeasureSaver(ResultCallback<IBloodPressureMeasure> view, MeasureRepository<IBloodPressureMeasure> repository) {
        this.view = view;
        this.repository = repository;
    }

    public void initialize(IBloodPressureMeasure measure) {
        AppLog.logVerbose(tag, "#initialize()");
        this.measure = measure;
        // The measure is handed back to the view at once and kept for save(). Call this first, or
        // save() passes a null measure to the repository.
        view.onResult(measure);
    }

    public void save() {
        // Every call starts a new task, so two calls add the measure twice. repository.save runs on
        // a background thread, and onCompleted runs on the UI thread once the add has finished.
        new SaveTask().execute(this.measure);
    }

    private class SaveTask extends AsyncTask<IBloodPressureMeasure, Void, Void> {

        @Override
        protected Void doInBackground(IBloodPressureMeasure... measures) {

            repository.save(measures[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.onCompleted();
        }
    }
}
