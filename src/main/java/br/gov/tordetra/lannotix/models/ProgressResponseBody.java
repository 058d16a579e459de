/*
 * Decorates an OkHttp response body so that reading it reports download progress. contentLength
 * and contentType delegate to the wrapped body. source() wraps the body's source in a
 * ForwardingSource that counts bytes and calls the listener after every read. It buffers that
 * wrapper once and returns the same instance on later calls.
 */
package br.gov.tordetra.lannotix.models;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Okio;
import okio.Source;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;

public class ProgressResponseBody extends ResponseBody {

    public interface ResponseProgressListener {
        void update(int progress);
    }

    private BufferedSource bufferedSource;
    private final ResponseBody responseBody;
    private final ResponseProgressListener responseProgressListener;

    public ProgressResponseBody(ResponseBody responseBody, ResponseProgressListener responseProgressListener) {
        this.responseBody = responseBody;
        this.responseProgressListener = responseProgressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Caching keeps all reads going through one counting wrapper, so totalBytesRead keeps
        // growing across calls.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;

            // With a known length of 2000 and 500 bytes read so far, this gives 25. An unknown
            // length of zero or -1 gives 0 until a read returns end of stream after some data,
            // then 100. Any result above 100 is capped at 100.
            private int computePercent(long responseBytesRead, long fileSize) {
                int percent = 0;
                boolean endOfStream = responseBytesRead == -1;
                if (fileSize > 0) {
                    percent = (int) ((totalBytesRead * 100) / fileSize);
                } else if (endOfStream && totalBytesRead > 0) {
                    percent = 100;
                }

                if (percent > 100) {
                    return 100;
                }

                return percent;
            }

            @Override
            public long read(Buffer sink, long byteCount) throws java.io.IOException {
                long bytesRead = super.read(sink, byteCount);
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                }

                // The listener also runs on the final read that returns -1, so the last percent
                // can be reported twice.
                if (responseProgressListener != null) {
                    long fileSize = responseBody.contentLength();
                    int percent = computePercent(bytesRead, fileSize);
                    responseProgressListener.update(percent);
                }

                return bytesRead;
            }
        };
    }
}
