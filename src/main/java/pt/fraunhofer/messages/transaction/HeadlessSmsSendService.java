/*
 * Service with no behavior of its own; onBind returns null, so it cannot be bound.
 */
package pt.fraunhofer.messages.transaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
