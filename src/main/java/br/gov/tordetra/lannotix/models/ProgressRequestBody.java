/*
 * Wraps an OkHttp request body around a file or a byte array and reports upload progress as a
 * whole percentage while the body is written. Each constructor picks a DataSource, and
 * contentLength and writeTo delegate to it, passing the listener along. Both sources write in
 * chunks of DEFAULT_BUFFER_SIZE bytes and compute the percent as bytes written so far over the
 * total. Neither reports progress when the sink is an okio Buffer.
 */
package br.gov.tordetra.lannotix.models;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import okio.Okio;
import okio.Source;
import okio.Buffer;
import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;

import lombok.SneakyThrows;

public class ProgressRequestBody extends RequestBody {

    private final DataSource dataSource;

    private final MediaType contentType;

    private final ProgressListener listener;

    public interface DataSource {

        long contentLength();

        void writeTo(BufferedSink sink, ProgressListener listener);

    }

    public ProgressRequestBody(File file, MediaType contentType, ProgressListener listener) {
        this.dataSource = new FileDataSource(file);
        this.contentType = contentType;
        this.listener = listener;
    }

    public ProgressRequestBody(byte[] bytes, MediaType contentType, ProgressListener listener) {
        this.dataSource = new ByteArrayDataSource(bytes);
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return dataSource.contentLength();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) {
        dataSource.writeTo(sink, listener);
    }

    public static class FileDataSource implements DataSource {

        private final File file;

        public FileDataSource(File file) {
            this.file = file;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        @SneakyThrows
        public void writeTo(BufferedSink sink, ProgressListener listener) {
            // For a 10000-byte file, reads of 4096, 4096 and 1808 bytes give updates of 40, 81 and
            // 100. An empty file ends on the first read, so the division by fileSize never runs.
            long fileSize = file.length();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            long uploaded = 0;

            // Writes into an in-memory okio Buffer produce no progress updates, so only other
            // sinks drive the listener.
            boolean isStampSign = sink instanceof Buffer;

            try (Source source = Okio.source(file); FileInputStream fis = new FileInputStream(file)) {
                int read;
                while ((read = fis.read(buffer)) != -1) {
                    uploaded += read;
                    sink.write(buffer, 0, read);
                    if (listener != null && !isStampSign) listener.onProgressUpdate((int) (100 * uploaded / fileSize));
                }
            }
        }
    }

    public static class ByteArrayDataSource implements DataSource {

        private final byte[] bytes;

        public ByteArrayDataSource(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public long contentLength() {
            return bytes.length;
        }

        @Override
        @SneakyThrows
        public void writeTo(BufferedSink sink, ProgressListener listener) {
            long totalBytes = bytes.length;
            long bytesWritten = 0;

            boolean isStampSign = sink instanceof Buffer;

            // An empty array skips the loop, so no update is sent and the division by totalBytes
            // never runs.
            while (bytesWritten < totalBytes) {
                // The last chunk shrinks to the bytes left, and the value fits in an int because
                // it never exceeds 4096. For 10000 bytes the chunks are 4096, 4096 and 1808,
                // giving 40, 81 and 100.
                int writeSize = (int) Math.min(DEFAULT_BUFFER_SIZE, totalBytes - bytesWritten);
                sink.write(bytes, (int) bytesWritten, writeSize);
                bytesWritten += writeSize;
                int progress = (int) (100 * bytesWritten / totalBytes);
                if (listener != null && !isStampSign) listener.onProgressUpdate(progress);
            }
        }
    }

    public interface ProgressListener {
        void onProgressUpdate(int progress);
    }

    private static final int DEFAULT_BUFFER_SIZE = 4096;
}
