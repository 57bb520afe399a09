/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it gets is ignored.
 */
package pt.fraunhofer.messages.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
