/*
 * Receives the row id of a queued insert, or -1 on failure.
 */
package pt.fraunhofer.components.locationlib.location.storage.callback;

public interface RowIdCallback
{
    public void onRowId(long rowId);
}
