/*
 * Callback that receives values one at a time and then a completion signal.
 */
package pt.fraunhofer.omron.ui.generic.contract;

public interface ResultCallback<T> {

    void onResult(final T value);

    void onCompleted();
}
