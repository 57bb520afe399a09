/*
 * Sits in the HTTP client's interceptor chain. For each call it reports the request URL to
 * SyncRequestTracker before sending and the response status code to SyncServerStatusTracker after
 * the response returns. Both reports are queued on one private single-thread executor. They
 * therefore run off the calling thread, one at a time and in the order queued, and may finish
 * after intercept has returned.
 */
package pt.fraunhofer.homesmartcompanion.couch.http;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import o.u4e40;
import o.ufe95;
import o.ufe9f;

public class SyncHttpInterceptor
    implements u4e40 {

    private static final String TAG = SyncHttpInterceptor.class.getSimpleName();

    private final Executor mNotifyExecutor;

    private final SyncRequestTracker mSyncRequestTracker;
    private final SyncServerStatusTracker mSyncServerStatusTracker;

    public SyncHttpInterceptor(SyncRequestTracker syncRequestTracker,
                               SyncServerStatusTracker syncServerStatusTracker){
        // A single worker keeps request and status reports in their queued order.
        this.mNotifyExecutor = Executors.newSingleThreadExecutor();

        this.mSyncRequestTracker = syncRequestTracker;
        this.mSyncServerStatusTracker = syncServerStatusTracker;
    }

    @Override
    public ufe95 intercept(iF chain) {
        ufe9f interceptedRequest = chain.ˊ();
        // Queued before the call proceeds, so the request is recorded even if proceeding then
        // throws.
        notifyRequestTracker(interceptedRequest);
        ufe95 interceptedResponse = chain.ˊ(interceptedRequest);
        // Reached only when proceeding returns a response. An exception propagates from intercept
        // without any status report being queued.
        notifyServerStatusTracker(interceptedResponse);
        return interceptedResponse;
    }

    private void notifyRequestTracker(final ufe9f interceptedRequest){
        mNotifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String requestUrl = interceptedRequest.ॱ.toString();
                // Either tracker may be null, in which case that report is dropped.
                if (mSyncRequestTracker != null){
                    mSyncRequestTracker.onNewRequest(requestUrl);
                }
            }
        });
    }

    private void notifyServerStatusTracker(final ufe95 interceptedResponse){
        mNotifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int statusCode = interceptedResponse.ˎ;
                if (mSyncServerStatusTracker != null){
                    mSyncServerStatusTracker.onNewResponse(statusCode);
                }
            }
        });
    }

}
