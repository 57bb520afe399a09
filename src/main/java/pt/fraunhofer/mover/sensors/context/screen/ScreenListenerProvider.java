/*
 * Tracks screen on/off broadcasts and adjusts power use to match. Turning the screen off takes the
 * wake lock unless the sensor manager is in fusion state. Turning it on releases the lock and
 * restarts the sensor registry. After each broadcast the usage detector is refreshed on a separate
 * thread. register() must be called before any events arrive, and unregister() undoes it.
 */
package pt.fraunhofer.mover.sensors.context.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Identifies and delegates events regarding the screen on/off status.
 */
public class ScreenListenerProvider extends BroadcastReceiver implements  ScreenStateListener {

    /**
     * Starts as true, so isScreenOn() reports the screen as on until the first broadcast.
     */
    private boolean screenOn =true;
    private Context context;

	public ScreenListenerProvider(Context context) {
		this.context = context;
	}


	@Override
    public void onReceive(Context context, Intent intent) {
	  try {
          // If any Mover call here throws MoverNotCreatedException, the error is reported and the
          // usage refresh is skipped.
          Mover mover =Mover.getInstance();

          if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
              // acquire the wake lock unless in fusion state
              if (!Mover.getInstance().getSensorManager().isFusionState())
                  mover.acquireWakeLock();

              screenOn = false;
          } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
              mover.releaseWakeLock();
              mover.getSensorManager().restartRegistry(false);

              screenOn = true;
          }

          // Also runs for any other action that reaches this receiver, with the screen flag left
          // unchanged.
          refreshSystemState();

          } catch (MoverNotCreatedException e) {
          ErrorReporter.report(e);
      }
    }

    @Override
    public boolean isScreenOn() {
        return screenOn;
    }

    /**
	 * Registers for broadcasts about the screen being turned on/off
	 */
	@Override
	public void register() {
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(this, filter);
		
	}
  	
	@Override
	public void unregister() {
		// Android throws IllegalArgumentException if this receiver is not currently registered.
		context.unregisterReceiver(this);
	}

	/**
	 * Refreshes the usage detector on a background thread
	 */
	private void refreshSystemState() {
		// Each broadcast starts a new thread, which keeps the refresh off the receiver's thread.
		new Thread() {
			@Override
			public void run() {
				try {
					Mover.getInstance().getUsageDetector().refresh();
				} catch (MoverNotCreatedException e) {
					// A failure here is only printed, not passed to ErrorReporter.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}
