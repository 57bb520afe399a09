/*
 * Maps subscription types to arrays of app ids for AppRegistry. The tier lists are built once when
 * the class loads, and some depend on SubscriptionDefaults (fall-risk availability, store
 * presence). The default and comfort lists are trimmed at call time when LauncherHelper reports a
 * non-GLP launcher. getAppIds returns one tier's ids and getCumulativeAppIds joins lower tiers
 * into higher ones; both throw IllegalArgumentException for a type they do not handle.
 */
package pt.fraunhofer.homesmartcompanion.apps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.ListConverter;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils.ArrayUtils;

/**
 * Holder for App ids dependent on User's subscription.
 */
public class SubscriptionAppIds
{
    /**
     * Filled once at class load, when SubscriptionDefaults is read, so fall risk joins this list
     * only if it was available then: 4 ids with it, 3 without.
     */
    private static final List<Integer> premiumAppIdList = new ArrayList<Integer>()
    {{
        add( AppIds.APP_ID_MOVER );
        add( AppIds.APP_ID_FALL_DETECTION );
        if (SubscriptionDefaults.INSTANCE.isFallRiskAvailable()) {
            add( AppIds.APP_ID_FALL_RISK );
        }
        add( AppIds.APP_ID_GUIDE_ME );
    }};

    /**
     * Static fields initialise in textual order, so the list is complete before this conversion
     * runs.
     */
    private static final int[] premiumAppIds = ListConverter.toIntArray( premiumAppIdList );

    private static final List<Integer> comfortAppIdList = new ArrayList<Integer>()
    {{
        add( AppIds.APP_ID_GOLIVE_ACTIVE );
    }};

    /**
     * Built from comfortAppIdList but returned for BASIC in both lookups, holding the single
     * GOLIVE_ACTIVE id.
     */
    private static final int[] basicAppIds = ListConverter.toIntArray( comfortAppIdList );

    private static final int[] defaultAppIds;

    /**
     * Empty, so EASE has no ids of its own and adds nothing to the cumulative lists.
     */
    private static final int[] easeAppIds = new int[0];

    /**
     * Order matters: getComfortAppIds drops the first four entries outside GLP launcher mode. The 10
     * entries become 6, starting at EMERGENCY.
     */
    private static final int[] comfortAppIds = new int[] {
            AppIds.APP_ID_MESSENGER,
            AppIds.APP_ID_CAMERA,
            AppIds.APP_ID_GALLERY,
            AppIds.APP_ID_AGENDA,
            AppIds.APP_ID_EMERGENCY,
            AppIds.APP_ID_ICE,
            AppIds.APP_ID_HELP,
            AppIds.APP_ID_MY_STATUS,
            AppIds.APP_ID_MEDICATION_REMINDER,
            AppIds.APP_ID_QUESTIONNAIRE,
    };

    static {
        // The store app is only offered when the subscription defaults provide a store
        if( SubscriptionDefaults.INSTANCE.getStore() != null )
            defaultAppIds = new int[]
                    {
                            AppIds.APP_ID_CONTACTS, AppIds.APP_ID_CALLS,     // Essentials: Contacts, Calls
                            AppIds.APP_ID_SETTINGS,
                            AppIds.APP_ID_TIPS, AppIds.APP_ID_STORE,
                            AppIds.APP_ID_APPLICATION_SETTINGS,
                    };
        else
            defaultAppIds = new int[]
                    {
                            AppIds.APP_ID_CONTACTS, AppIds.APP_ID_CALLS,     // Essentials: Contacts, Calls
                            AppIds.APP_ID_TIPS,
                            AppIds.APP_ID_SETTINGS,
                            AppIds.APP_ID_APPLICATION_SETTINGS,
                    };
    }

    public static int[] getDefaultAppIds() {
        // Outside GLP launcher mode, Contacts and Calls are dropped: 6 ids become 4, or 5 become 3. Only
        // that path returns a copy; the other returns the shared static array, which callers must
        // not modify.
        if (!LauncherHelper.isGlpLauncher())
            return Arrays.copyOfRange(defaultAppIds, 2, defaultAppIds.length);
        else {
            return defaultAppIds;
        }
    }

    public static int[] getComfortAppIds() {
        // Returns a fresh copy outside GLP mode and the shared array otherwise, so callers must
        // not write to the result.
        if (!LauncherHelper.isGlpLauncher())
            return Arrays.copyOfRange(comfortAppIds, 4, comfortAppIds.length);
        else {
            return comfortAppIds;
        }
    }

    public static int[] getAppIds( SubscriptionType subscriptionType )
    {
        // Compared with equals on the argument, so a null type throws NullPointerException before
        // any branch.
        if( subscriptionType.equals( SubscriptionType.EASE ) )
        {
            return easeAppIds;
        }
        else if( subscriptionType.equals( SubscriptionType.COMFORT ) )
        {
            return getComfortAppIds();
        }
        else if( subscriptionType.equals( SubscriptionType.COMPLETE ) )
        {
            return premiumAppIds;
        }
        else if( subscriptionType.equals( SubscriptionType.BASIC ) )
        {
            return basicAppIds;
        }

        // Reached for any SubscriptionType value not handled above.
        throw new IllegalArgumentException( "Unknown subscription type: " + subscriptionType );
    }

    /**
     * Each tier adds all lower tiers in the order BASIC, EASE, COMFORT, COMPLETE, using the full
     * comfort array whatever the launcher mode. For example, COMPLETE with fall risk available
     * gives 1 + 0 + 10 + 4 = 15 ids. BASIC returns the shared array itself.
     */
    public static int[] getCumulativeAppIds( SubscriptionType subscriptionType )
    {
        if( subscriptionType.equals( SubscriptionType.BASIC ) )
            return basicAppIds;

        else if( subscriptionType.equals( SubscriptionType.EASE ) )
        {
            return ArrayUtils.concatInts( basicAppIds, easeAppIds );
        }
        else if( subscriptionType.equals( SubscriptionType.COMFORT ) )
        {
            return ArrayUtils.concatAllInts( basicAppIds, easeAppIds, comfortAppIds );
        }
        else if( subscriptionType.equals( SubscriptionType.COMPLETE ) )
        {
            return ArrayUtils.concatAllInts( basicAppIds, easeAppIds, comfortAppIds, premiumAppIds );
        }

        throw new IllegalArgumentException( "Unknown subscription type: " + subscriptionType );
    }
}
