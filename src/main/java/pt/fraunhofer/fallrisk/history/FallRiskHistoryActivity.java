/*
 * Screen that shows fall-risk history one day per page. onCreate sets the layout and title, then
 * hands paging to a DayPagerController that is given this activity as its DayFragmentProvider.
 * createFragment answers with a FallRiskHistoryPageView built for the requested day's Calendar.
 */
package pt.fraunhofer.fallrisk.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryPageView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.mover.ui.DayPagerController;
import pt.fraunhofer.mover.ui.DayPagerController.DayFragmentProvider;
import pt.fraunhofer.mover.ui.MoverDependentActivity;

/**
 * this is history view
 */
public class FallRiskHistoryActivity extends MoverDependentActivity implements DayFragmentProvider {

    private static final String TAG = "FallRiskHistoryActivity";

    private DayPagerController moverHelper;

    @BindView(R.id.title)
    TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mover_activity_history);
        // Binding must follow setContentView, because the title view exists only once the layout
        // is set; mTitle stays null before this call.
        ButterKnife.bind(this);
        mTitle.setText(R.string.fall_risk_history);
        moverHelper = new DayPagerController(this, this, 0);
    }

    @Override
    public Fragment createFragment(Calendar calendar) {
        return FallRiskHistoryPageView.newInstance(calendar);
    }

    @Override
    public boolean requiresFallRisk() {
        return true;
    }
}
