package br.gov.tordetra.lannotix.models;

import N6.E_2;
import N6.x_2;

import a7.J_2;
import a7.Y_2;
import a7.d_2;
import a7.f_2;
import a7.l_2;

public class ProgressResponseBody extends E_2 {

    public interface ResponseProgressListener {
        void update(int progress);
    }

    private f_2 bufferedSource;
    private final E_2 responseBody;
    private final ResponseProgressListener responseProgressListener;

    public ProgressResponseBody(E_2 responseBody, ResponseProgressListener responseProgressListener) {
        this.responseBody = responseBody;
        this.responseProgressListener = responseProgressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public x_2 contentType() {
        return responseBody.contentType();
    }

    @Override
    public f_2 source() {
        if (bufferedSource == null) {
            bufferedSource = J_2.b(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Y_2 source(Y_2 source) {
        return new l_2(source) {
            long totalBytesRead = 0;

            private int computePercent(long responseBytesRead, long fileSize) {
                int percent = 0;
                boolean nativeResponse = responseBytesRead == -1;
                if (fileSize > 0) {
                    percent = (int) ((totalBytesRead * 100) / fileSize);
                } else if (nativeResponse && totalBytesRead > 0) {
                    percent = 100;
                }

                if (percent > 100) {
                    return 100;
                }

                return percent;
            }

            @Override
            public long M0(d_2 sink, long byteCount) {
                long bytesRead = super.M0(sink, byteCount);
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                }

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
