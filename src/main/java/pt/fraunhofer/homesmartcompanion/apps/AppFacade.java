/*
 * Contract for a launcher app entry as the registry and launcher use it: identity (app id,
 * component, unique key) and display rules (displayed, hidden, available, group, order, state). It
 * also covers an active flag with listener notification, building the launch intent and button,
 * and the update and reset hooks. AbstractAppFacade supplies part of it.
 */
package pt.fraunhofer.homesmartcompanion.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;

public interface AppFacade
{
    String getClassName();

    String getPackageName();

    ComponentName getComponentName();

    String getUniqueKey();

    String getLabel( final Context context );

    Integer getAppId();

    boolean isShortcut();

    List<Integer> getDependencies();

    boolean isDisplayed();

    boolean isHidden();

    List<AppStateListener> getListeners();

    void setActive( boolean active, boolean notify );

    boolean isActive();

    int getColorRes();

    int getOrder();

    Intent getLaunchIntent( Context context );

    LauncherButton createButton(Context context);

    String getTitle();

    int getDescriptionRes();

    boolean isAvailable();

    LauncherGroup getGroup();

    /**
     * In AbstractAppFacade, a state of 1 makes isDisplayed false.
     */
    int getState();

    void update();

    void reset();

    /**
     * Query if this facade is removable.
     *
     * @return True if it is, false otherwise.
     */
    boolean isRemovable();
}
