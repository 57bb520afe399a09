/*
 * Declares what a blocking setup supplies: a callback, receiver classes, the launcher activity for
 * a given context, and the blocking activity.
 */
package pt.fraunhofer.license_manager;

import android.content.Context;

import pt.fraunhofer.license_manager.blocker.BlockerCallback;

public interface BlockerConfig {
    BlockerCallback getBlocker();

    Class[] getReceivers();

    Class getLauncherActivity(Context context);

    Class getBlockingActivity();
}
