/*
 * Sits in the OkHttp client built by OkHttpClientFactory and, for every call, hands the request
 * URL to SyncTimeTracker before the call and the response status to ServerStatusMonitor after it.
 * Both hand-offs run on one background thread, so the network call does not wait on them, and they
 * reach the tracker and monitor in the order submitted.
 */
package pt.fraunhofer.homesmartcompanion.couch.network;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that traces outgoing request endpoints and response status codes.
 */
public class ServerStatusInterceptor implements Interceptor {

    private static final String TAG = "c";

    private final SyncTimeTracker syncTimeTracker;
    private final ServerStatusMonitor statusMonitor;

    /**
     * A single thread keeps a request record ahead of its response update.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public ServerStatusInterceptor(SyncTimeTracker syncTimeTracker, ServerStatusMonitor couchMonitor) {
        this.syncTimeTracker = syncTimeTracker;
        this.statusMonitor = couchMonitor;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // track request url
        final Request request = chain.request();
        // The request is recorded before proceed, so a request that fails with an IOException is
        // still tracked, while the monitor gets no status for it.
        trackRequest(request);

        // execute
        final Response response = chain.proceed(request);

        // track response code
        trackResponse(response);

        return response;
    }

    private void trackRequest(final Request request) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String url = request.url().toString();

                if (syncTimeTracker != null) {
                    syncTimeTracker.recordRequest(url);
                }
            }
        });
    }

    private void trackResponse(final Response response) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final int statusCode = response.code();

                if (statusMonitor != null) {
                    statusMonitor.updateStatus(statusCode);
                }
            }
        });
    }
}
