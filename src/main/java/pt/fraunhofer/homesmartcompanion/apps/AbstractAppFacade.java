/*
 * Base for each launcher app entry, identified by an integer app id and an Android ComponentName,
 * with an active flag that can notify AppStateListeners when set. Subclasses supply the group,
 * order, listeners, prerequisites, label and colour. This class uses them to sort entries by group
 * and then by order, to pick the intent of the first unmet prerequisite before a launch, and to
 * build launcher buttons. equals accepts other facades, launcher buttons and bare component names.
 * The id, component and active flag are written to a Parcel and read back in the same order by the
 * Parcel constructor.
 */
package pt.fraunhofer.homesmartcompanion.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.Prerequisite;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;

public abstract class AbstractAppFacade implements Parcelable, Comparable, AppFacade
{
    protected final Integer appId;
    private ComponentName componentName;
    private boolean active;

    public AbstractAppFacade( final Integer appId, final Class<?> appClass )
    {
        // The component's package part is the class's Java package, and its class part is the
        // fully qualified class name.
        this( appId, new ComponentName( appClass.getPackage().getName(), appClass.getName() ) );
    }

    protected AbstractAppFacade( final Integer appId, final ComponentName componentName )
    {
        this.appId = appId;
        this.componentName = componentName;
    }

    @Override
    public String getTitle()
    {
        return getClassName();
    }

    /**
     * The key of a shortcut in the saved launcher layout; built-in apps are keyed by their screen's
     * class name.
     */
    @Override
    public String getUniqueKey()
    {
        return getClassName();
    }

    @Override
    public String getClassName()
    {
        return componentName.getClassName();
    }

    @Override
    public String getPackageName()
    {
        return componentName.getPackageName();
    }

    @Override
    public final ComponentName getComponentName()
    {
        return componentName;
    }

    @Override
    public int getDescriptionRes()
    {
        return R.string.no_description;
    }

    @Override
    public final void setActive( boolean flag, boolean notify )
    {
        // The flag is written only when it changes or when notify is true; with notify, listeners
        // hear even an unchanged value, so setActive(true, true) on an active app still calls each
        // listener with true.
        if( flag != active || notify )
        {
            active = flag;

            if( notify )
            {
                List<AppStateListener> listeners = getListeners();

                // A null or empty listener list skips notification and leaves the flag already
                // set.
                if( listeners != null && !listeners.isEmpty() )
                {
                    for( AppStateListener listener : listeners )
                        listener.onAppStateChanged( this, flag );
                }
            }
        }
    }

    @Override
    public final Intent getLaunchIntent( Context context )
    {
        // getRequirements must not return null. Prerequisites are checked in list order, and the
        // first one not available in this context supplies the intent. When all are met, or there
        // are none, the result is null, which tells the caller nothing blocks the launch.
        List<Prerequisite> prerequisites = getRequirements();
        if( !prerequisites.isEmpty() )
        {
            for( Prerequisite prerequisite : prerequisites )
            {
                if( !prerequisite.isAvailable( context ) )
                {
                    return prerequisite.createIntent( context );
                }
            }
        }

        return null;
    }

    /**
     * Override to supply the prerequisites checked before launching the app.
     *
     * @return List of requirements to launch the app.
     */
    protected List<Prerequisite> getRequirements()
    {
        // Empty by default, so a facade that does not override this always gets null from
        // getLaunchIntent.
        return new ArrayList<>( 0 );
    }

    @Override
    public final boolean isActive()
    {
        return active;
    }

    @Override
    public List<Integer> getDependencies()
    {
        return Collections.emptyList();
    }

    @Override
    public LauncherButton createButton( Context context )
    {
        // getColorRes is resolved as a drawable through ContextCompat and passed to the button
        // together with the label.
        return new LauncherButton( this, getLabel( context ), ContextCompat.getDrawable( context, getColorRes() ) );
    }

    @Override
    public int compareTo( Object compared )
    {
        // The raw Comparable accepts any object, but anything that is not an AppFacade throws
        // ClassCastException here.
        AppFacade compareTo = (AppFacade) compared;

        return this.compareFacades( compareTo );
    }

    public int compareFacades( AppFacade compareTo )
    {
        // Sorts by LauncherGroup ordinal first and then by getOrder. For example, two apps in the
        // same group with orders 2 and 5 compare as -1, and the same group and order give 0.
        if( this.getGroup().ordinal() < compareTo.getGroup().ordinal() )
        {
            return -1;
        }
        else if( this.getGroup().ordinal() > compareTo.getGroup().ordinal() )
        {
            return 1;
        }
        else
        {
            if( this.getOrder() < compareTo.getOrder() )
            {
                return -1;
            }
            else if( this.getOrder() > compareTo.getOrder() )
            {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if( obj == null )
            return false;
        if( obj == this )
        {
            return true;
        }

        try
        {
            final AppFacade other;
            // Any other type is routed into the ClassCastException catch below and yields false.
            if( obj instanceof  AppFacade )
                other = (AppFacade)obj;
            else if( obj instanceof LauncherButton )
                other = ((LauncherButton)obj).getAppFacade();
            else if( obj instanceof ComponentName )
                return this.getComponentName().equals(obj);
            else
                throw new ClassCastException("Incompatible object: " + obj.getClass());

            // If either side is a shortcut, match by app id, because a shortcut can share its
            // ComponentName with other entries; other apps are matched by component.
            if ( other.isShortcut() || this.isShortcut() )
                return this.getAppId().equals( other.getAppId() );
            else
                return this.getComponentName().equals(other.getComponentName());
        }
        catch ( ClassCastException e )
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Unboxes appId, so hashing needs a non-null id.
        return Long.valueOf( (long)appId ).hashCode() + componentName.hashCode();
    }

    @Override
    public final Integer getAppId()
    {
        return appId;
    }

    @Override
    public boolean isDisplayed()
    {
        // Shown only when available and when its state is not 1; an available app with state 1
        // counts as not displayed.
        return isAvailable() && getState() != 1;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Write order must match the Parcel constructor: id, package, class, then active as 1 or
        // 0.
        dest.writeInt( appId );
        dest.writeString( componentName.getPackageName() );
        dest.writeString( componentName.getClassName() );
        dest.writeInt( active ? 1 : 0 );
    }

    protected AbstractAppFacade( Parcel in )
    {
        appId = in.readInt();
        // Java evaluates arguments left to right, so the first readString gives the package and
        // the second gives the class, matching the write order.
        componentName = new ComponentName( in.readString(),
                                           in.readString() );
        active = in.readInt() == 1;
    }

    @Override
    public int describeContents()
    {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }
}
