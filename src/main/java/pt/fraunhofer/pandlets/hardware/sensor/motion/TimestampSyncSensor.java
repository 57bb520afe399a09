package pt.fraunhofer.pandlets.hardware.sensor.motion;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;
import pt.fraunhofer.core.FileLogger;

/**
 * The local reference is added to device counts. The remote reference can be pushed by any sibling
 * driver, and the deadline holds the last parsed sample time.
 */
public abstract class TimestampSyncSensor extends SensorDriver{
    private static final String TAG = "e";

    private long remoteTimestamp = 0;
    private long localTimestamp = 0;
    private long deadline = 0;

    protected long getSemaphore(){return localTimestamp;}

    public void setRemoteTimestamp(long remoteTimestamp) {
        this.remoteTimestamp = remoteTimestamp;
    }

    public void setDeadline(long timestamp) {
        this.deadline = timestamp;
    }

    //reset timestamps values
    public void resetTimestamps() {
        deadline = 0;
        localTimestamp =0;
        remoteTimestamp=0;
    }

    /**
     * A zero count or a zero deadline, meaning nothing has been parsed or the timestamps were
     * reset, always counts as in time.
     */
    private boolean isInTime(long timestamp){
        if(timestamp != 0 && deadline!=0){
            if(timestamp*1000+localTimestamp<deadline){
                return true;
            }
            else{
                return false;
            }
        }
        return true;
    }

    public void syncTimestamps(Pandlet pandlet,byte[] data)
    {
        // This uses the same 32-bit little-endian count as parseData.
        long timestamp= (long)(data[0] & 0xFF)
                | (long)(data[1] & 0xFF) << 8
                | (long)(data[2] & 0xFF) << 16
                | (long)(data[3] & 0xFF) << 24;

        if(isInTime(timestamp)){
            // It adopts a reference pushed by another sensor first. If the count*1000 plus that
            // reference exceeds the deadline, it keeps that reference and computes no new one.
            if(remoteTimestamp!=localTimestamp){
                localTimestamp=remoteTimestamp;
                if(localTimestamp+timestamp*1000>deadline){
                    FileLogger.logDebug(TAG, pandlet.getAddress()+": Found an invalid timestamp, updated the reference " +
                            "timestamp to " + remoteTimestamp + " that was set by other sensor");
                    return;
                }
            }
            // calculate the remote timestamp
            long nanoseconds = System.nanoTime() - 1000 * timestamp
                    + TimeUnit.NANOSECONDS.convert(50, TimeUnit.MILLISECONDS);
            // The new reference is now minus count*1000, plus 50 ms. It is then raised in 100 ms
            // steps until timestamp*1000 + nanoseconds is at least the deadline.
            while(timestamp*1000+nanoseconds<deadline){
                nanoseconds +=TimeUnit.NANOSECONDS.convert(100, TimeUnit.MILLISECONDS);
            }
            FileLogger.logDebug(TAG, pandlet.getAddress()+": Found an invalid timestamp, updating the reference " +
                    "timestamp to " + nanoseconds);
            // hand the new reference to the timestamped sensors of the pandlet

            for(Sensor s : pandlet.getSensorList())
            {
                // Only types 1, 2 and 4 receive the reference, and their drivers must be
                // TimestampSyncSensor or the cast throws.
                if(s.getType()==1 || s.getType()==4 || s.getType()==2)
                {
                    TimestampSyncSensor targetDriver = (TimestampSyncSensor)s.getDriver();
                    targetDriver.setRemoteTimestamp(nanoseconds);
                    localTimestamp=remoteTimestamp;
                }
            }
        }
    }
}
