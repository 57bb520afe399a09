package pt.fraunhofer.homesmartcompanion.couch.network;

import com.couchbase.lite.support.ClearableCookieJar;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * {@link CouchbaseLiteHttpClientFactory} that uses OkHttp
 * and also tracks the requests and response status codes through a {@link ServerStatusInterceptor}.
 */
public class OkHttpClientFactory extends CouchbaseLiteHttpClientFactory {

    private final ServerStatusInterceptor interceptor;
    private OkHttpClient client;

    public OkHttpClientFactory(ClearableCookieJar cookieStore, ServerStatusInterceptor interceptor) {
        super(cookieStore);
        this.interceptor = interceptor;
    }

    @Override
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            buildClient();
        }

        return client;
    }

    private void buildClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts, cookie store and redirect setting are read at build time only; later changes
        // do not reach the cached client.
        builder.connectTimeout(DEFAULT_CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);

        // Set the cookie store
        builder.cookieJar(getCookieStore());

        // Follow redirects as configured in the factory
        builder.followRedirects(isFollowRedirects());
        builder.addInterceptor(interceptor);
        client = builder.build();
    }
}
