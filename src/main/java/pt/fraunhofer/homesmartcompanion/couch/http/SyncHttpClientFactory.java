/*
 * Supplies the sync layer with one lazily built HTTP client. The client carries the given cookie
 * jar and SyncHttpInterceptor, so requests sent through it pass through the interceptor's
 * tracking.
 */
package pt.fraunhofer.homesmartcompanion.couch.http;

import com.couchbase.lite.support.ClearableCookieJar;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;

import java.util.concurrent.TimeUnit;

import o.u1d26;
import o.u30c3;
import o.ufecb;

public class SyncHttpClientFactory extends CouchbaseLiteHttpClientFactory {

    private final SyncHttpInterceptor mHttpInterceptor;
    private u30c3 mHttpClient;

    public SyncHttpClientFactory(ClearableCookieJar cookieStore,
                                 SyncHttpInterceptor httpInterceptor){
        super(cookieStore);

        mHttpInterceptor = httpInterceptor;

    }

    @Override
    public synchronized u30c3 getOkHttpClient() {
        if (mHttpClient == null) {
            buildNewHttpClient();
        }
        return mHttpClient;
    }

    private void buildNewHttpClient(){
        u30c3.If networkClientBuilder =
                new u30c3.If();

        // The three timeouts come from the inherited default constants, in seconds, and redirect
        // handling follows the inherited isFollowRedirects setting.
        networkClientBuilder.ʽॱ = ufecb.ˎ("timeout", DEFAULT_CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        networkClientBuilder.ˈ = ufecb.ˎ("timeout", DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        networkClientBuilder.ʿ = ufecb.ˎ("timeout", DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);

        u1d26 cookieJar = getCookieStore();
        // Both null checks throw before mHttpClient is assigned. A failed build leaves it null, so
        // the next getOkHttpClient call tries again.
        if (cookieJar == null) {
            throw new NullPointerException("cookieJar == null");
        }
        networkClientBuilder.ʽ = cookieJar;
        networkClientBuilder.ʾ = isFollowRedirects();

        // Add custom Http interceptor to allow tracking the Http requests
        if (mHttpInterceptor == null)
            throw new IllegalArgumentException("interceptor == null");
        // The interceptor is checked only here, at first build, not in the constructor.
        networkClientBuilder.ˊ.add(mHttpInterceptor);

        mHttpClient = new u30c3(networkClientBuilder);
    }


}
