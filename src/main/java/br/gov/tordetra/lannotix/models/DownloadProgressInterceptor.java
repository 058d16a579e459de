/*
 * An OkHttp interceptor that lets each request proceed unchanged. It swaps the response body for a
 * ProgressResponseBody bound to the listener given at construction, so reading the body reports
 * progress.
 */
package br.gov.tordetra.lannotix.models;

import okhttp3.Response;
import okhttp3.Interceptor;

public class DownloadProgressInterceptor implements Interceptor {
    private final ProgressResponseBody.ResponseProgressListener responseProgressListener;

    /**
     * One listener is shared by every response this interceptor handles.
     */
    public DownloadProgressInterceptor(ProgressResponseBody.ResponseProgressListener responseProgressListener) {
        this.responseProgressListener = responseProgressListener;
    }

    // Wraps the response body so download progress is reported to the listener.
    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new ProgressResponseBody(response.body(), this.responseProgressListener)).build();
    }
}
