package pt.fraunhofer.agenda;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pt.fraunhofer.agenda.domain.AgendaFacade;
import pt.fraunhofer.agenda.domain.CalendarSettings;
import pt.fraunhofer.agenda.domain.CursorAppointmentStore;
import pt.fraunhofer.homesmartcompanion.util.Animations;

/**
 * The agenda module wired as SmartCompanionApplication.initModules wires it, with a Google account,
 * its calendar in the calendar provider stand-in and AsyncTasks run at once. The host facade keeps
 * AgendaFacadeImpl's answers without the app's start (ModulesTestHost runs the start itself).
 */
public final class AgendaTestHost implements AgendaFacade, CalendarSettings {

    public static final String ACCOUNT = "senior@gmail.com";

    public CalendarProviderStandIn provider;
    public long calendarId;
    public int soundStarts;
    private long[] appointmentIds = {};
    private long[] medicationIds = {};

    public static AgendaTestHost start() {
        AgendaTestHost host = new AgendaTestHost();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
        host.provider = CalendarProviderStandIn.install();
        host.calendarId = host.provider.addCalendar(ACCOUNT, ACCOUNT);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AgendaDependencies.getInstance().setDependencies(host, host, new CursorAppointmentStore(context), null);
        return host;
    }

    @Override public void startAlert(Context context) { soundStarts++; }
    @Override public void stopAlert() { soundStarts--; }
    @Override public Intent createActivityIntent(Context context, Class<?> clazz, int... flags) {
        Intent intent = new Intent(context, clazz).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        return intent;
    }
    @Override public Animation createAnimation(View view, int duration, int direction) {
        return new Animations.ExpandCollapseAnimation(view, duration, direction);
    }
    @Override public Animation createAnimationWithStartHeight(View view, int duration, int direction, int height) {
        Animations.ExpandCollapseAnimation animation = new Animations.ExpandCollapseAnimation(view, duration, direction);
        animation.setStartHeight(height);
        return animation;
    }
    @Override public Account getCalendarAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0] : null;
    }
    @Override public Intent createContactsIntent(Context context, String[] selected, String[] selectAll) {
        return new Intent("pick contacts").putExtra("selected", selected);
    }
    @Override public String getContactsResultKey() { return "selected_contacts"; }
    @Override public boolean isAgendaEnabled() { return true; }
    @Override public boolean canRunIn(Activity activity) { return false; }
    @Override public boolean isSyncDisabled() { return false; }
    @Override public boolean usesStandardFields() { return false; }
    @Override public boolean isShowingAllEvents() { return false; }
    @Override public boolean hasSelectedCalendars() {
        return appointmentIds.length > 0 && medicationIds.length > 0;
    }

    @Override public long[] getAppointmentCalendarIds() { return appointmentIds; }
    @Override public void setAppointmentCalendarIds(long[] ids) { appointmentIds = ids; }
    @Override public long[] getMedicationCalendarIds() { return medicationIds; }
    @Override public void setMedicationCalendarIds(long[] ids) { medicationIds = ids; }
    @Override public void save() { }
}
