/*
 * Input stream that passes every byte read from its source on to a sink as well, so the sink ends
 * up with a copy of what the caller consumed. Closing it closes both streams, source first.
 */
package io.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {
    private InputStream source;
    private OutputStream sink;

    public TeeInputStream(InputStream source, OutputStream sink) {
        this.source = source;
        this.sink = sink;
    }

    @Override
    public void close() throws IOException {
        this.source.close();
        this.sink.close();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int numberRead = this.source.read(b, off, len);
        // End of stream (-1) and empty reads write nothing; only the bytes actually read, starting
        // at off, are mirrored.
        if (numberRead > 0) {
            this.sink.write(b, off, numberRead);
        }
        return numberRead;
    }

    @Override
    public int read() throws IOException {
        int b = this.source.read();
        if (b >= 0) {
            this.sink.write(b);
        }
        return b;
    }
}
