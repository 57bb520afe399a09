/*
 * Package-private callback: LocationRequester implements it, and ProviderChangeReceiver calls it
 * on provider broadcasts.
 */
package pt.fraunhofer.guide_me.location.core;

interface ProvidersChangedListener {
    void onProvidersChanged();
}
