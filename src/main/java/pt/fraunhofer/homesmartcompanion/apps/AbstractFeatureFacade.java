/*
 * Base for toggleable features. It keeps a fixed integer feature id and an enabled flag that stays
 * false until setEnabled is called, and it labels itself with the runtime class's simple name
 * unless a subclass overrides getLabel.
 */
package pt.fraunhofer.homesmartcompanion.apps;

import android.content.Context;

public abstract class AbstractFeatureFacade implements FeatureFacade
{

    private boolean enabled;

    private final Integer featureId;

    public AbstractFeatureFacade( final Integer featureId )
    {
        this.featureId = featureId;
    }

    @Override
    public final Integer getFeatureId()
    {
        return featureId;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public final void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    @Override
    public String getLabel(Context context)
    {
        return getClass().getSimpleName();
    }

}
