/*
 * Callback interface whose single method, onUpdate, carries no data.
 */
package pt.fraunhofer.guide_me.location;

public interface SafezoneListener {
    void onUpdate();
}
