/*
 * Holds the launcher's app and feature facades in maps keyed by integer id and answers lookups on
 * them. The constructor creates every built-in facade in allApps and copies those reporting
 * isDisplayed at that moment into visibleApps. It then fills featureFacades, and no method here
 * changes the maps afterwards. Lookups by app or feature id throw IllegalArgumentException for an
 * unknown id, while the package lookup returns null. Subscription and default lists come from
 * SubscriptionAppIds and are resolved against these maps, and static helpers wrap installed
 * external apps on demand after checking the package manager.
 */
package pt.fraunhofer.homesmartcompanion.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.falldetect.FallDetectionAppFacade;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.facades.AgendaAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.CallsAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.CameraAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactsAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.EmergencyAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ExternalAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.FallRiskAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.GalleryAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.GlwAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.GoliveActiveAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.GuideMeAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.HelpAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.IceAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.LauncherApplicationSettingsAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.LauncherSettingsAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.MedicationReminderAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.MessagesAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.MoverAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.MyStatusAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.OmronBpAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.OmronScaleAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.QuestionnaireAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.StoreAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeA;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeB;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeC;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeD;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeE;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeF;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeG;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeX;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeY;
import pt.fraunhofer.homesmartcompanion.apps.facades.features.AppFacadeZ;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AppRegistry
{
    private static final String logTag = AppRegistry.class.getSimpleName();

    /**
     * Subset of allApps that were displayed when the registry was built; getApp, getVisibleApps,
     * getDefaultApps and findAppByPackage read only this map.
     */
    private final Map<Integer, AppFacade> visibleApps;
    /**
     * Every built-in facade keyed by its app id constant; findApp with available false and
     * getAppsForSubscription read this map.
     */
    private final Map<Integer, AppFacade> allApps;
    private final Map<Integer, FeatureFacade> featureFacades;

    public AppRegistry()
    {
        visibleApps = new ArrayMap<>();
        allApps = new ArrayMap<>();

        // Each key here should equal the facade's own getAppId, because visibleApps is keyed by
        // getAppId while this map uses the constants, and lookups by id expect both to agree.
        allApps.put( AppIds.APP_ID_EMERGENCY, new EmergencyAppFacade() );
        allApps.put( AppIds.APP_ID_HELP, new HelpAppFacade() );
        allApps.put( AppIds.APP_ID_ICE, new IceAppFacade() );
        allApps.put( AppIds.APP_ID_MY_STATUS, new MyStatusAppFacade() );
        allApps.put( AppIds.APP_ID_MESSENGER, new MessagesAppFacade() );
        allApps.put( AppIds.APP_ID_CONTACTS, new ContactsAppFacade() );
        allApps.put( AppIds.APP_ID_MOVER, new MoverAppFacade() );
        allApps.put( AppIds.APP_ID_GUIDE_ME, new GuideMeAppFacade() );
        allApps.put( AppIds.APP_ID_CAMERA, new CameraAppFacade() );
        allApps.put( AppIds.APP_ID_GALLERY, new GalleryAppFacade() );
        allApps.put( AppIds.APP_ID_SETTINGS, new LauncherSettingsAppFacade() );
        allApps.put( AppIds.APP_ID_AGENDA, new AgendaAppFacade() );
        allApps.put( AppIds.APP_ID_MEDICATION_REMINDER, new MedicationReminderAppFacade() );
        allApps.put( AppIds.APP_ID_APPLICATION_SETTINGS, new LauncherApplicationSettingsAppFacade() );
        allApps.put( AppIds.APP_ID_FALL_RISK, new FallRiskAppFacade() );
        allApps.put( AppIds.APP_ID_TIPS, new GlwAppFacade() );
        allApps.put( AppIds.APP_ID_STORE, new StoreAppFacade() );
        allApps.put( AppIds.APP_ID_OMRON_BP, new OmronBpAppFacade( ) );
        allApps.put( AppIds.APP_ID_OMRON_SCALE, new OmronScaleAppFacade( ) );
        allApps.put( AppIds.APP_ID_QUESTIONNAIRE, new QuestionnaireAppFacade( ) );
        allApps.put( AppIds.APP_ID_GOLIVE_ACTIVE, new GoliveActiveAppFacade( ) );
        allApps.put( AppIds.APP_ID_FALL_DETECTION, new FallDetectionAppFacade( ) );
        allApps.put( AppIds.APP_ID_CALLS, new CallsAppFacade() );

        // isDisplayed is evaluated once, here. A facade whose availability or state changes later
        // stays in or out of visibleApps as it was at construction.
        for( AppFacade app : allApps.values() )
        {
            if( app.isDisplayed() )
                visibleApps.put( app.getAppId(), app );
        }

        // Initialize feature facades
        featureFacades = new ArrayMap<>();
        // Each FEATURE_ID constant is paired with one facade; getFeature throws for any id not put
        // here.
        featureFacades.put( AppIds.FEATURE_ID_ALPHA, new AppFacadeA() );
        featureFacades.put( AppIds.FEATURE_ID_BRAVO, new AppFacadeB() );
        featureFacades.put( AppIds.FEATURE_ID_CHARLIE, new AppFacadeC() );
        featureFacades.put( AppIds.FEATURE_ID_DELTA, new AppFacadeD() );
        featureFacades.put( AppIds.FEATURE_ID_ECHO, new AppFacadeE() );
        featureFacades.put( AppIds.FEATURE_ID_FOXTROT, new AppFacadeF() );
        featureFacades.put( AppIds.FEATURE_ID_GOLF, new AppFacadeG() );
        featureFacades.put( AppIds.FEATURE_ID_HOTEL, new AppFacadeX() );
        featureFacades.put( AppIds.FEATURE_ID_INDIA, new AppFacadeY() );
        featureFacades.put( AppIds.FEATURE_ID_JULIET, new AppFacadeZ() );

    }

    /**
     * Returns a facade for an installed, enabled package, or null when the package is missing or
     * disabled. The catch is for a NameNotFoundException from the ExternalAppFacade constructor,
     * since isPackageEnabled handles its own.
     */
    public static AppFacade createExternalApp( Context context, String packageName )
    {
        try
        {
            if( isPackageEnabled( packageName ) )
                return new ExternalAppFacade( context, packageName, -1 );
        }
        catch( PackageManager.NameNotFoundException ignored )
        {
            AppLog.logWarnWithTag( logTag, "App with package name: "
                    + packageName
                    + ", not found.");
        }
        return null;
    }

    private static boolean isPackageEnabled( String packageName )
    {
        // The package manager comes from the application context, so this helper needs no Context
        // argument.
        Context context = SmartCompanionApplication.getAppContext();
        PackageManager packageMgr = context.getPackageManager();
        PackageInfo packageInfo;

        try
        {
            packageInfo = packageMgr.getPackageInfo( packageName, PackageManager.GET_META_DATA );
        }
        catch( PackageManager.NameNotFoundException e )
        {
            packageInfo = null;
        }
        // An unknown package has no PackageInfo and counts as disabled, the same as an installed
        // but disabled one.
        return packageInfo != null && packageInfo.applicationInfo.enabled;
    }

    public AppFacade getApp( final Integer appId )
    {
        // Looks only among visible apps, so an app that exists but was not displayed at
        // construction also throws.
        return findApp( appId, true );
    }

    public AppFacade findApp( final Integer appId, boolean available )
    {
        // available true reads visibleApps and false reads allApps. Either way a miss throws
        // rather than returning null, so callers must pass a known id.
        AppFacade app = available ? visibleApps.get( appId ) : allApps
                .get( appId );
        if( app == null )
        {
            throw new IllegalArgumentException( "The given appId does not exist: " + appId );
        }
        return app;
    }

    public FeatureFacade getFeature( Integer featureId )
    {
        // An id not among the ten keys put in the constructor throws instead of returning null.
        FeatureFacade featureFacade = featureFacades.get( featureId );
        if( featureFacade == null )
        {
            throw new IllegalArgumentException( "The given featureId does not exist: " + featureId );
        }
        return featureFacade;
    }

    public Collection<AppFacade> getVisibleApps()
    {
        // Returns the map's live value view, not a copy.
        return visibleApps.values();
    }

    public Collection<FeatureFacade> getFeatures()
    {
        return featureFacades.values();
    }

    public List<AppFacade> getAppsForSubscription( SubscriptionType subscriptionType )
    {
        // Every id for the subscription must exist in allApps, or findApp throws; an EASE
        // subscription gives an empty list because its id array is empty.
        int[] appIds = SubscriptionAppIds.getAppIds( subscriptionType );
        List<AppFacade> appFacadeList = new ArrayList<>( appIds.length );

        for( int appId : appIds )
        {
            AppFacade app = findApp( appId, false );
            // Checks display state now and adds the facade found in allApps.
            if( app.isDisplayed() )
                appFacadeList.add( app );
        }

        return appFacadeList;
    }

    public List<AppFacade> getDefaultApps()
    {
        // Ids come from getDefaultAppIds, so outside GLP launcher mode Contacts and Calls are
        // already removed before this lookup.
        int[] appIds = SubscriptionAppIds.getDefaultAppIds();
        List<AppFacade> appFacadeList = new ArrayList<>( appIds.length );

        for( int appId : appIds )
        {
            // A default app that this device does not display is left out.
            AppFacade app = visibleApps.get( appId );
            if( app != null )
                appFacadeList.add( app );
        }

        return appFacadeList;
    }

    public AppFacade findAppByPackage( String packageName )
    {
        // Null or empty input returns null before the scan.
        if( TextUtils.isEmpty( packageName ) )
            return null;

        for( AppFacade facade : visibleApps.values() )
        {
            // The argument is matched exactly against each visible facade's getClassName, so it
            // must be the full class name; the first match found is returned.
            if( facade.getClassName().equals( packageName ) )
                return facade;
        }

        return null;
    }
}
