/*
 * Adapts the agenda module's AgendaFacade to the host application by forwarding each call to a
 * host helper. Alerts go to the sound and vibration manager, intents to the device and contacts
 * helpers, animations to the expand/collapse animation, the account to the Google auth helper and
 * the enabled check to the app registry. Three flags return a fixed false. hasSelectedCalendars
 * reads the calendar ids through AgendaDependencies, so that singleton must be filled before it is
 * called.
 */
package pt.fraunhofer.agenda;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import pt.fraunhofer.agenda.domain.AgendaFacade;
import pt.fraunhofer.agenda.domain.CalendarSettings;
import pt.fraunhofer.contacts.list.ContactsSelectableList;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.util.Animations;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

/**
 * Backs AgendaFacade with host-app helpers. startAlert starts the sound and vibration
 * manager and stopAlert stops it, so the two calls should come in pairs.
 */
public class AgendaFacadeImpl implements AgendaFacade {
    @Override
    public void startAlert(Context context) {
        SoundVibrationManager.start(context);
    }

    @Override
    public void stopAlert() {
        SoundVibrationManager.stop();
    }

    @Override
    public Intent createActivityIntent(Context context, Class<?> clazz, int... flags) {
        return DeviceInfo.buildIntent(context, clazz, flags);
    }

    @Override
    public Animation createAnimation(View view, int duration, int direction) {
        return new Animations.ExpandCollapseAnimation(view, duration, direction);
    }

    @Override
    public Animation createAnimationWithStartHeight(View view, int duration, int direction, int startHeight) {
        // The start height is set on the animation after it is built and before it is returned, so
        // the caller gets it ready to run.
        Animations.ExpandCollapseAnimation result = new Animations.ExpandCollapseAnimation(view, duration, direction);
        result.setStartHeight(startHeight);
        return result;
    }

    @Override
    public Account getCalendarAccount(Context context) {
        return GoogleAuthHelper.getGoogleAccount(context);
    }

    @Override
    public Intent createContactsIntent(Context context, String[] prevSelectedItems, String[] selectAll) {
        return ContactsSelectableList.createIntent(context, prevSelectedItems, selectAll);
    }

    /**
     * Callers read the selected emails from the result of the activity started by
     * createContactsIntent under this key, so both must come from the same picker.
     */
    @Override
    public String getContactsResultKey() {
        return ContactsSelectableList.SELECTED_EMAILS_RESULT_KEY;
    }

    @Override
    public boolean isAgendaEnabled() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.AGENDA).isActive();
    }

    @Override
    public boolean canRunIn(Activity activity) {
        // The status bar is restyled as a side effect even when the launcher check then returns
        // false.
        LauncherHelper.applyStandardStatusBar(activity);
        return LauncherHelper.isGlpLauncher();
    }

    @Override
    public boolean isSyncDisabled() {
        // Fixed to false, so this host never reports sync as disabled.
        return false;
    }

    /** This host keeps its own fields in the description, under the app's titles. */
    @Override
    public boolean usesStandardFields() {
        return false;
    }

    @Override
    public boolean isShowingAllEvents() {
        return false;
    }

    /** Both lists must hold ids; otherwise the account's default calendar serves both. */
    @Override
    public boolean hasSelectedCalendars() {
        CalendarSettings settings = AgendaDependencies.getInstance().getCalendarSettings();
        long[] agendaIds = settings.getAppointmentCalendarIds();
        long[] medicationIds = settings.getMedicationCalendarIds();
        // Each list must be non-null and non-empty; for example agenda ids {3} with an empty
        // medication array gives false.
        return agendaIds != null && agendaIds.length > 0 && medicationIds != null && medicationIds.length > 0;
    }
}
