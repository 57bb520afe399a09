/*
 * Logger that forwards debug, warning and error calls to android.util.Log under the given tag,
 * writing only the first message argument; close does nothing.
 */
package pt.fraunhofer.mover.utils.logging;

public class AndroidLogger implements Logger {

    @Override
    public void debug(String TAG, String... msgs) {
        android.util.Log.d(TAG, msgs[0]);
    }

    @Override
    public void warn(String TAG, String... msgs) {
        android.util.Log.w(TAG, msgs[0]);
    }

    @Override
    public void error(String TAG, String... msgs) {
        android.util.Log.e(TAG, msgs[0]);
    }

    @Override
    public void close() {
    }
}
