package pt.fraunhofer.homesmartcompanion.apps;

import android.content.Context;

/**
 * Optional feature toggle, identified by featureId and holding its own enabled flag.
 */
public interface FeatureFacade
{
    Integer getFeatureId();

    String getLabel(final Context context);

    void setEnabled( boolean enabled );

    boolean isEnabled();
}
