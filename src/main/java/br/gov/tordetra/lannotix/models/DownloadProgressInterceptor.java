package br.gov.tordetra.lannotix.models;

import N6.D_2;
import N6.w_2;

public class DownloadProgressInterceptor implements w_2 {
    private final ProgressResponseBody.ResponseProgressListener responseProgressListener;

    public DownloadProgressInterceptor(ProgressResponseBody.ResponseProgressListener responseProgressListener) {
        this.responseProgressListener = responseProgressListener;
    }

    // Wraps the response body so download progress is reported to the listener.
    @Override
    public D_2 intercept(w_2.a_2 chain) {
        D_2 proceed = chain.a(chain.c());
        return proceed.Y().b(new ProgressResponseBody(proceed.a(), this.responseProgressListener)).c();
    }
}
