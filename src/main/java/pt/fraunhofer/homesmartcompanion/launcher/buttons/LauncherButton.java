/*
 * Data model for one launcher tile: it pairs an AppFacade with a label, an icon, a notification
 * flag and an optional stored launch intent, and creates or rebinds the item view on request.
 * Clicks are debounced across all buttons by one static timestamp. An accepted click then starts
 * either the facade's shortcut intent or the package's launcher intent. Equality is decided by the
 * facade, and a button is compared with a bare facade the same way. Ordering comes from the facade
 * comparison first, then from the label.
 */
package pt.fraunhofer.homesmartcompanion.launcher.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.views.LauncherAppView;
import pt.fraunhofer.homesmartcompanion.util.AppUpdateActions;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

/**
 * Class designed to wrap an AppFacade in the LauncherActivity.
 *
 * This class is like the Data Model of a list's item and therefore does not hold any views of
 * its own.
 */
public class LauncherButton implements Comparable<LauncherButton>
{
    private static final String TAG = "a";

    @Override
    public int compareTo(LauncherButton another)
    {
        return compareByOrder(another);
    }

    /**
     * Set once by setLaunchIntent and returned by createIntent only while notification is true.
     */
    private Intent launchIntent;
    protected Drawable icon;
    protected boolean notification;
    protected String label;
    protected boolean selected = false;
    protected AppFacade appFacade;
    protected static final int iconPadding;

    /**
     * Read once when the class loads, so the application context must be available before any
     * button class is first used.
     */
    static
    {
        iconPadding = SmartCompanionApplication.getAppContext()
                                               .getResources()
                                               .getDimensionPixelSize(R.dimen.launcher_item_icon_pad);
    }

    /**
     * Shared by all buttons, so an accepted click on one button blocks clicks on every button
     * during the debounce window. Starting at -1 makes the first click's elapsed time large.
     */
    private static long lastClickTime = -1;

    protected LauncherButton()
    {
        // An empty button, but misses data
    }

    /**
     * Rejects a null facade with IllegalStateException, unlike the protected no-argument
     * constructor that ContactButton relies on. notification starts false.
     */
    public LauncherButton(AppFacade appFacade, String label, Drawable iconId)
    {
        if (appFacade == null)
        {
            throw new IllegalStateException("AppFacade for app " + label + ", can't be null!");
        }
        this.appFacade = appFacade;
        this.label = label;
        this.icon = iconId;
        this.notification = false;
    }

    public boolean hasNotification()
    {
        return notification;
    }

    public void setNotification(boolean notification)
    {
        this.notification = notification;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public Intent createIntent(Context context)
    {
        // The stored intent is returned only while notification is set. Otherwise a new explicit
        // intent to the facade's class is built on each call.
        if (launchIntent != null && notification)
        {
            return launchIntent;
        }
        final Intent intent = new Intent();

        intent.setClassName(context, appFacade.getClassName());

        return intent;
    }

    public void setLaunchIntent(Intent launchIntent)
    {
        // Keeps the first intent. Once one is stored, later calls, including calls with null,
        // leave it unchanged.
        if (this.launchIntent == null)
        {
            this.launchIntent = launchIntent;
        }
    }

    public String getLabel()
    {
        return label;
    }

    public AppFacade getAppFacade()
    {
        return appFacade;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    /**
     * The facade comparison comes first; on a tie, labels are compared ignoring case. Example:
     * tied facades labelled "mail" and "Clock" put Clock first, since c sorts before m. The cast
     * requires this button's facade to be an AbstractAppFacade, and a null label throws
     * NullPointerException on a tie.
     */
    public int compareByOrder(LauncherButton another)
    {
        int aAxisOrder = ((AbstractAppFacade) getAppFacade()).compareFacades(another.getAppFacade());

        if (aAxisOrder == 0)
        {
            aAxisOrder = label.compareToIgnoreCase(another.label);
        }

        return aAxisOrder;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o != null)
        {
            try
            {
                // An AppFacade argument is compared with this button's facade. Anything else is
                // cast to LauncherButton, and a failed cast returns false.
                if (o instanceof AppFacade)
                {
                    return appFacade.equals(o);
                }
                else
                {
                    LauncherButton cb = (LauncherButton) o;
                    return appFacade.equals(cb.getAppFacade());
                }
            }
            catch (ClassCastException e)
            {
                return false;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return label + "(" + appFacade.getClassName() + ")";
    }

    public View getView(ViewGroup parent, View convertView, int position, LayoutInflater inflater)
    {
        View result;

        // A recycled convertView is reused, so bindView has to rewrite everything the layout
        // shows.
        if (convertView == null)
        {
            result = createView(parent, inflater);
        }
        else
        {
            result = convertView;
        }

        bindView(position, result);

        return result;
    }

    protected void bindView(int position, View theView)
    {
        // A view that is not a LauncherAppView, or a bind that throws, is logged and left as it
        // was.
        try
        {
            ((LauncherAppView) theView).bind(position, this);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Unexpected bound view: " + theView);
        }
    }

    protected View createView(ViewGroup parent, LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.launcher_item_button, parent, false);
    }

    public void onClick(Activity activity)
    {
        // Example: a previous accepted click at 10,000 ms and a new click at 10,200 ms give 200
        // ms, which is below 300, so the new click is ignored. lastClickTime is not updated for
        // ignored clicks, so the window is always measured from the last accepted click.
        long elapsedTime = SystemClock.elapsedRealtime() - lastClickTime;
        if (isClickTooFast(elapsedTime))
        {
            AppLog.logWarnWithTag(TAG, "performClick ignored, since elapsedTime= " + elapsedTime + "ms");
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // Shortcuts go through the facade's own intent; other apps are started by package name.
        if (getAppFacade().isShortcut())
        {
            startAppWithIntent(activity, this);
        }
        else
        {
            launchApp(activity, this);
        }
    }

    private static void launchApp(@NonNull Activity activity, @NonNull LauncherButton button)
    {
        // getLaunchIntentForPackage returns null when the package has no launcher activity or is
        // not installed, and that case shows the error dialog instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(button.getAppFacade().getPackageName());
        if (intent != null)
        {
            // Broadcast the launch of an app that has a notification
            if (button.hasNotification())
            {
                broadcastLaunch(button.getAppFacade().getPackageName());
            }
            // We received a valid intent
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK with CLEAR_TOP starts the app in its own task and clears any
            // activities above an existing instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        else
        {
            Intent intentError = new Intent(activity, InformDialogActivity.class);
            intentError.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.unable_to_launch_app);
            intentError.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
            activity.startActivity(intentError);
        }
    }

    private static void broadcastLaunch(String packageName)
    {
        Context context = SmartCompanionApplication.getAppContext();
        Intent dismissIntent = new Intent(AppUpdateActions.ACTION_DISMISS);
        dismissIntent.putExtra(AppUpdateActions.EXTRA_PACKAGE_NAME, packageName);

        LocalBroadcastManager.getInstance(context).sendBroadcast(dismissIntent);
    }

    private static void startAppWithIntent(Activity activity, LauncherButton button)
    {
        AppFacade appFacade = button.getAppFacade();

        // A non-null facade intent is started for a result, using a request code that
        // LauncherActivity derives from the facade. Otherwise createIntent builds the intent,
        // which can be the stored notification intent.
        Intent appIntent = appFacade.getLaunchIntent(activity);

        if (appIntent != null)
        {
            activity.startActivityForResult(appIntent, LauncherActivity.toRequestCode(appFacade));
        }
        else
        {
            Intent createdIntent = button.createIntent(activity);

            activity.startActivity(createdIntent);
        }
    }

    public void applyIcon(ImageView imageView)
    {
        // Padding is reset only when the top padding differs, which avoids a new layout pass when
        // the view already has it.
        if (imageView.getPaddingTop() != iconPadding)
        {
            imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }

        imageView.setImageDrawable(getIcon());
        // Removes any colour filter that a recycled view may still carry.
        imageView.clearColorFilter();
    }


    /**
     * No-op hook that LauncherButtonsManager calls when a button leaves its list; subclasses can
     * override it.
     */
    public void onRemoved() {}

    protected boolean isClickTooFast(long timeDiff)
    {
        // Minimum gap between accepted clicks, in milliseconds of elapsedRealtime; protected so
        // that subclasses can change it.
        return timeDiff < 300;
    }
}
