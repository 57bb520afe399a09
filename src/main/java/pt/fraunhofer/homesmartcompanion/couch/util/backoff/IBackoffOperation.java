/*
 * Combines Runnable and Parcelable, so a runnable operation can be parcelled.
 */
package pt.fraunhofer.homesmartcompanion.couch.util.backoff;

import android.os.Parcelable;

public interface IBackoffOperation extends Runnable, Parcelable {
}
