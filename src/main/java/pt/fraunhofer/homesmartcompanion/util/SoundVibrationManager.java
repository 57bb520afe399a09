/*
 * Keeps at most one looping notification sound running: start stops any current player before
 * creating a new one, and both methods synchronize on the class, so their calls never overlap.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;

public class SoundVibrationManager
{

    private static LoopingSoundPlayer mLoopingSound;

    /**
     * Start the sound and vibration.
     */
    synchronized public static void start(Context context)  {

        stop();

        mLoopingSound = SoundVibrationUtils.notifyUserLooping(context, 4,
                SoundVibrationUtils.NotificationType.DYNAMIC_SOUND,300);

    }

    /**
     * Stop the sound and vibration.
     */
    synchronized public static void stop()
    {
        if (mLoopingSound != null)
        {
            mLoopingSound.stop();
            mLoopingSound = null;
        }
    }
}
