/*
 * Checks the subclass's AppFacade on create, on each subscription change, and on restarts once a
 * check has passed. An inactive facade opens InformDialogActivity with an upgrade message and
 * finishes this activity; an active one sets upgradeRequired, which is what lets input through to
 * the views.
 */
package pt.fraunhofer.homesmartcompanion.custom_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import pt.fraunhofer.guide_me.util.ToastUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

public abstract class SubscriptionDependantActivity extends AbstractSubscriptionListenerActivity {

    private boolean upgradeRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeRequired = false;
        onDetailsClicked();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-checks on each restart after an active result, catching a facade that became inactive
        // while the receiver was unregistered.
        if (upgradeRequired) {
            onDetailsClicked();
        }
    }

    private void onDetailsClicked() {
        AppFacade facade = getAppFacade();

        if (!facade.isActive()) {
            onSubscriptionRequired();
        } else {
            openWeeklyOnboarding();
        }
    }

    protected void onSubscriptionRequired() {
        AppFacade facade = getAppFacade();
        showUpgradeDialog(facade);
    }

    private void showUpgradeDialog(AppFacade facade) {
        showInformDialog(facade.getLabel(this));
    }

    /**
     * The string is formatted into the upgrade message; this activity finishes right after
     * launching the dialog.
     */
    protected void showInformDialog(String facade) {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.subscription_upgrade_required_dialog_info_message, facade));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
        finish();
    }


    public abstract AppFacade getAppFacade();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; for this one the activity finishes whatever the result.
        if (requestCode == 268) {
            if (resultCode == RESULT_OK) {
                openWeeklyOnboarding();
                ToastUtils.showToast(getString(R.string.currentlyUnavailable));
                finish();
            } else {
                finish();
            }
        }
    }

    private void openWeeklyOnboarding() {
        upgradeRequired = true;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With upgradeRequired false the || short-circuits to true, so super is never called and
        // the event is dropped.
        return !upgradeRequired || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return !upgradeRequired || super.dispatchTrackballEvent(ev);
    }

    @Override
    public void onSubscriptionChanged() {
        // Cleared before the re-check, so an inactive facade leaves input blocked while the dialog
        // is launched.
        upgradeRequired = false;
        onDetailsClicked();
    }
}
