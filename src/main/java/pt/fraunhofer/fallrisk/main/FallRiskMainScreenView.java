/*
 * Activity that shows the fall-risk score as a meter, a numeric label and a risk message, with
 * links to settings, history and onboarding. It builds the presenter in onCreate and asks it to
 * refresh on every resume and after onboarding succeeds. The presenter calls back showLoading,
 * openOnBoarding or showScore. While loading, only the spinner is visible; showScore swaps it for
 * the meter and message.
 */
package pt.fraunhofer.fallrisk.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.fallrisk.history.FallRiskHistoryActivity;
import pt.fraunhofer.fallrisk.onboarding.FallRiskOnBoardingActivity;
import pt.fraunhofer.fallrisk.settings.FallRiskSettingsActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.mover.ui.MoverDependentActivity;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatMeter;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class FallRiskMainScreenView extends MoverDependentActivity implements FallRiskMainContract.FallRiskView {
    private static final String TAG = FallRiskMainScreenView.class.getSimpleName();
    @BindView(R.id.activity_header)
    ActivityHeader mHeader;

    @BindView(R.id.fall_risk_meter)
    FlatMeter mLevelMeter;

    @BindView(R.id.risk_label)
    TextView mRiskMessage;

    @BindView(R.id.loading_spinner)
    LoadingSpinner mLoading;

    @BindView(R.id.action)
    FlatRoundButton mActionButton;

    /**
     * Set in onCreate, which always runs before onResume, so refresh in onResume finds it set.
     */
    FallRiskMainContract.MainPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fallrisk_main_screen);
        ButterKnife.bind(this);

        // The header's settings icon opens the settings screen. When the user comes back, onResume
        // re-reads the score.
        mHeader.showAltActionButton(R.drawable.ic_settings_material, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FallRiskMainScreenView.this.startActivity(new Intent(mHeader.getContext(), FallRiskSettingsActivity.class));

            }
        }, R.drawable.ripple_effect);

        // The presenter must be created after ButterKnife.bind, because its constructor
        // immediately calls showLoading or openOnBoarding, and both use the bound views.
        presenter = new FallRiskMainPresenter(SettingsManager.getInstance().getRepository().getActivityMonitoringSettings(), BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the score is read again after settings, history
        // or onboarding close.
        presenter.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 870 is the request code used in openOnBoarding. Completing onboarding reloads the
        // score. Any other result, including leaving its first page with back, closes this screen
        // as well.
        if(requestCode == 870){
            if(resultCode == Activity.RESULT_OK){
                presenter.refresh();
            }else{
                finish();
            }
        }
    }

    @Override
    public void showLoading(){
        mLoading.setVisibility(View.VISIBLE);
        // The meter and message are hidden rather than covered, so an earlier score is not visible
        // while a new one loads.
        mLevelMeter.setVisibility(View.GONE);
        mRiskMessage.setVisibility(View.GONE);
    }

    /**
     * Reverses showLoading. It is called at the end of showScore, so the views appear with their
     * new values already set.
     */
    public void hideLoading(){
        mLoading.setVisibility(View.GONE);
        mLevelMeter.setVisibility(View.VISIBLE);
        mRiskMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showScore(float score) {
        mLevelMeter.applyNegativeDrawable();

        // The score is treated as a fraction: 0.72 gives meter progress (int)72.0 = 72 and label
        // Math.round(7.2) = 7.
        mLevelMeter.animateProgress(20, (int)(score*100));
        mLevelMeter.setValueLabel(Math.round(score*10));

        showRiskMessage(score);
        hideLoading();
    }

    /**
     * Chooses the message by band. Above 0.33 and below 0.67 is medium; 0.67 and up is high.
     * Everything else is low, including exactly 0.33 and the 0 the provider returns when it cannot
     * read a score.
     */
    private void showRiskMessage(float score) {
        int id;
        if(score < 0.67F && score > 0.33F){
            id = R.string.fall_risk_medium_score_msg;
        }else if(score >= 0.67F){
            id = R.string.fall_risk_high_score_msg;
        }else{
            id = R.string.fall_risk_low_score_msg;
        }
        mRiskMessage.setText(getString(id));
    }

    @OnClick(R.id.fall_risk_history_button)
    public void historyClick(){

        // Opens history without waiting for a result; coming back triggers onResume and a refresh.
        startActivity(new Intent(FallRiskMainScreenView.this, FallRiskHistoryActivity.class));
    }

    @Override
    public void openOnBoarding() {
        Intent intent = new Intent(this, FallRiskOnBoardingActivity.class);
        // The request code here must match the one checked in onActivityResult, or the onboarding
        // result is ignored.
        startActivityForResult(intent, 870);
    }

    @Override
    public boolean requiresFallRisk() {
        return true;
    }
}
