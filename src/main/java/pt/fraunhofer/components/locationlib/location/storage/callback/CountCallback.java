/*
 * Receives the number of rows a queued delete removed.
 */
package pt.fraunhofer.components.locationlib.location.storage.callback;

public interface CountCallback
{
    public void onCount(int count);
}
