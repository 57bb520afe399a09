/*
 * Shows one day's medication history as a list, with a loading spinner and an empty state.
 * newInstance stores the day as epoch milliseconds in the arguments, and onCreateView rebuilds a
 * Calendar from them and creates a HistoryPresenter for that day. onResume shows the spinner and
 * starts the presenter, and onStop stops it. The presenter answers through showContent and
 * showData when there are results, or showEmpty when there are none, and each of these sets which
 * of the three views is visible.
 */
package pt.fraunhofer.medication.ui.history.list.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.medication.ui.history.item.MedicationHistoryActivity;
import pt.fraunhofer.medication.ui.history.list.adapter.HistoryAdapter;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.recycler.DividerDecoration;

/**
 * Shows the history for a particular date, using a regular list view.
 *
 * @see HistoryAdapter
 */
public class MedicationHistoryPageFragment extends Fragment implements HistoryAdapter.ItemClickListener, PageContract.PageView {
    private static final String TAG = "MedicationHistoryPageFragment";
    /**
     * Prefixed with the tag so the argument key stays distinct from other keys in the bundle.
     */
    private static final String ARG_DATE = TAG + ".DATE";

    private RecyclerView recyclerView;
    private View loadingSpinner;
    private View emptyView;

    private PageContract.Presenter presenter;

    /**
     * Open the detail of the history item.
     */
    @Override
    public void onItemClick(EventModelMedicationHistory item) {
        openDetail(item);
    }


    /**
     * Creates a MedicationHistoryPageFragment with the given date in its arguments.
     *
     * @param date Date to be displayed on the list
     * @return Fragment with the list
     */
    public static MedicationHistoryPageFragment newInstance(Calendar date) {
        MedicationHistoryPageFragment fragment = new MedicationHistoryPageFragment();
        // Capacity of one, matching the single entry stored.
        Bundle args = new Bundle(1);
        // Only the instant is stored; onCreateView turns it back into a Calendar in the default
        // time zone.
        args.putLong(ARG_DATE, date.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.medication_fragment_day_page, container, false);
        loadingSpinner = view.findViewById(R.id.loading_spinner);
        emptyView = view.findViewById(R.id.empty_list_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.medications_recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(R.drawable.list_divider));

        // Without arguments the date stays at the current moment, so the page shows today.
        Calendar date = Calendar.getInstance();

        Bundle args = getArguments();
        if (args != null) {
            date.setTimeInMillis(args.getLong(ARG_DATE));
        }

        // A fresh Calendar is passed because HistoryPresenter changes the date it receives when it
        // works out the day's end time.
        presenter = new HistoryPresenter(BackgroundExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                this,
                MedicationRegistry.getInstance().getHost(),
                MedicationRegistry.getInstance().getRepository(),
                date);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown on every resume because start reloads each time; showContent or showEmpty hides it
        // again.
        loadingSpinner.setVisibility(View.VISIBLE);

        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();


        // Marks any load still running as cancelled, and the next onResume starts a new one.
        presenter.stop();
    }

    @Override
    public void showData(List<EventModelMedicationHistory> data, List<ImageHolder> images) {
        // Each load builds a new adapter and layout manager, replacing the previous ones rather
        // than updating them.
        final HistoryAdapter adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);

        adapter.setData(data, images);
    }

    @Override
    public void showContent() {
        // Hide the loading spinner and show the recycler view
        loadingSpinner.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        // The reverse of showContent: only the empty view stays visible.
        loadingSpinner.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void openDetail(EventModelMedicationHistory history) {
        // The detail screen is built from the clicked event itself.
        startActivity(MedicationHistoryActivity.createIntent(getActivity(), history));
    }
}
