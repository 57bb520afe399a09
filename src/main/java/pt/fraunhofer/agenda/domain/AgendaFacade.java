package pt.fraunhofer.agenda.domain;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

/**
 * Host services the agenda domain uses. canRunIn may change the given activity, and the animation
 * parameters follow AgendaFacadeImpl's use of them.
 */
public interface AgendaFacade {

    void startAlert(Context context);

    void stopAlert();

    Intent createActivityIntent(Context context, Class<?> clazz, int... args);

    Animation createAnimation(View view, int duration, int direction);

    Animation createAnimationWithStartHeight(View view, int duration, int direction, int startHeight);

    Account getCalendarAccount(Context context);

    Intent createContactsIntent(Context context, String[] prevSelectedItems, String[] selectAll);

    String getContactsResultKey();

    boolean isAgendaEnabled();

    boolean canRunIn(Activity activity);

    boolean isSyncDisabled();

    /** Whether names and reminders go in the event's own fields rather than the description. */
    boolean usesStandardFields();

    /** Whether the queries take every event of the calendars, not only the app's titles. */
    boolean isShowingAllEvents();

    /** Whether the settings name the agenda and medication calendars. */
    boolean hasSelectedCalendars();
}
