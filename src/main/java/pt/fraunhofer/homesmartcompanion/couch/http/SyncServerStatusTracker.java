/*
 * Watches response status codes from sync traffic and tells registered observers when the server
 * goes from up to down or back. onNewResponse compares each code with the previous one, notifies
 * on a transition and then stores the new code. Only the first code of a down run or an up run
 * triggers callbacks.
 */
package pt.fraunhofer.homesmartcompanion.couch.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import o.pI;

public class SyncServerStatusTracker {

    private static final String TAG = SyncServerStatusTracker.class.getSimpleName();

    private int mLastStatusCode;
    private List<ICouchServerStatusChangeObserver> mObservers;

    public SyncServerStatusTracker(){
        // -1 counts as up. A first down response is therefore reported as a crash, and a first up
        // response triggers nothing.
        mLastStatusCode = -1;
        // A copy-on-write list lets observers be registered or removed without the lock, even
        // while a notification loop is iterating.
        mObservers = new CopyOnWriteArrayList<>();
    }

    public synchronized void onNewResponse(int statusCode) {

        pI.ˊ(TAG, "New status code = "+statusCode + "; old status code = "+mLastStatusCode+";  Server crashed? "+
                    serverCrashed(mLastStatusCode, statusCode) + "; Server recovered? "+
                    serverRecovered(mLastStatusCode, statusCode) );

        // Examples: 200 then 503 notifies crashed; 503 then 200, or 503 then 500, notifies
        // recovered; 503 then 502 notifies nothing, since both codes count as down.
        if (serverRecovered(mLastStatusCode, statusCode)){
            notifyServerRecovered();
        } else if (serverCrashed(mLastStatusCode, statusCode)){
            notifyServerCrashed();
        }
        // Stored after notifying, so callbacks run while this tracker's lock is held and see the
        // old code through getLastStatusCode.
        mLastStatusCode = statusCode;
    }

    public void registerObserver(ICouchServerStatusChangeObserver observer){
        // Duplicate registrations are ignored, so each observer gets one callback per transition.
        if (!mObservers.contains(observer))
            mObservers.add(observer);
    }

    public void unregisterObserver(ICouchServerStatusChangeObserver observer){
        mObservers.remove(observer);
    }

    /**
     * Replaces the baseline for the next comparison. For example, setting 503 makes a following
     * 200 report a recovery.
     */
    public synchronized void setLastStatusCode(int newLastStatusCode){
        mLastStatusCode = newLastStatusCode;
    }

    public synchronized int getLastStatusCode(){
        return  mLastStatusCode;
    }


    private boolean serverRecovered(int oldStatusCode, int newStatusCode){
        return serverDown(oldStatusCode) && !serverDown(newStatusCode);
    }

    private boolean serverCrashed(int oldStatusCode, int newStatusCode){
        return !serverDown(oldStatusCode) && serverDown(newStatusCode);
    }

    // Any 5xx status code except 500 counts as the server being down
    private boolean serverDown(int statusCode){
        return (statusCode/100 == 5) && (statusCode != 500);
    }

    private void notifyServerRecovered(){
        pI.ˏ(TAG, "Server has recovered. Informing observers.");
        for (ICouchServerStatusChangeObserver observer : mObservers)
            observer.onServerRecovered();
    }

    private void notifyServerCrashed(){
        pI.ˊ(TAG, "Server has crashed. Informing observers.");
        for (ICouchServerStatusChangeObserver observer : mObservers)
            observer.onServerCrashed();
    }
}
