/*
 * Fragment showing one day's medications. The day arrives as an instant in the arguments, and the
 * presenter is built from it together with the shared host and repository. Each resume shows the
 * spinner and starts a load, and each pause stops it. Results come back through the view methods,
 * which switch between list and empty states and build a fresh adapter for the data. Tapping a row
 * opens the management screen for that medication.
 */
package pt.fraunhofer.medication.ui.list.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.medication.ui.list.adapter.MedicationListAdapter;
import pt.fraunhofer.medication.ui.management.ManageMedicationActivity;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.recycler.DividerDecoration;

public class MedicationListPageFragment
        extends Fragment
        implements MedicationListAdapter.ItemListener,
        MedicationListPageContract.PageView{

    private static final String TAG = "MedicationListPageFragment";
    /**
     * Argument key holding the page day's instant in milliseconds.
     */
    private static final String ARG_DATE = TAG + ".DATE";

    private View loadingSpinner;
    private View emptyView;
    private RecyclerView recyclerView;

    private MedicationListPageContract.PagePresenter presenter;

    public MedicationListPageFragment() {}

    public static MedicationListPageFragment newInstance(Calendar day) {

        MedicationListPageFragment fragment = new MedicationListPageFragment();
        Bundle args = new Bundle(1);
        // Only the instant is stored; the presenter derives the day's time range from it.
        args.putLong(ARG_DATE, day.getTimeInMillis());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.medication_fragment_day_page, container, false);

        // Find stuff
        bindViews(rootView);
        recyclerView.addItemDecoration(new DividerDecoration(R.drawable.list_divider));

        // The contents of this fragment depend on the arguments.
        Calendar day = Calendar.getInstance();
        Bundle args = getArguments();
        // Without arguments the page falls back to the current time, which makes it today's page.
        if (args != null) {
            day.setTimeInMillis(args.getLong(ARG_DATE));
        }

        // Rebuilt on every view creation, so it always holds the day from the arguments.
        presenter = new MedicationListPagePresenter(
                BackgroundExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                this,
                MedicationRegistry.getInstance().getHost(),
                MedicationRegistry.getInstance().getRepository(),
                day);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner stays visible until showList or showEmpty hides it.
        loadingSpinner.setVisibility(View.VISIBLE);
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels a load still running, so results are not delivered to a page out of
        // view.
        presenter.stop();
    }

    private void bindViews(ViewGroup rootView) {
        loadingSpinner = rootView.findViewById(R.id.loading_spinner);
        emptyView = rootView.findViewById(R.id.empty_list_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.medications_recycler_view);
    }

    @Override
    public void showMedications(List<EventModelMedication> data, List<ImageHolder> images) {
        // A new adapter is built on each delivery, with this fragment as the row click listener.
        MedicationListAdapter ma = new MedicationListAdapter(this);
        recyclerView.setAdapter(ma);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        ma.setData(data, images);
    }

    @Override
    public void showList() {
        // Hides the spinner and empty view; the presenter calls this just before handing over the
        // data.
        loadingSpinner.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        loadingSpinner.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    //----------------------------------------------------------------------------------------------
    // Callbacks
    //----------------------------------------------------------------------------------------------

    @Override
    public void onItemClick(EventModelMedication medication) {
        // Opens management for the tapped medication, unlike the activity's add button, which
        // opens it for a date.
        Intent intent = ManageMedicationActivity.createIntentForMedication(getActivity(), medication);
        getActivity().startActivity(intent);
    }
}
