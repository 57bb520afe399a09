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

    void resetWithContext(Context context);

    void reset();

    Intent createActivityIntent(Context context, Class<?> clazz, int... args);

    Animation createAnimation(View view, int animationType, int duration);

    Animation createAnimationWithDuration(View view, int animationType, int duration, int height);

    Account getCalendarAccount(Context context);

    Intent createContactsIntent(Context context, String[] prevSelectedItems, String[] selectAll);

    String getContactsListName();

    boolean isAgendaEnabled();

    boolean canRunIn(Activity activity);

    boolean isSyncDisabled();
}
