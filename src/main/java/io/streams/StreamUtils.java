/*
 * Static helpers for moving bytes between streams: copy pumps an input into an output until end of
 * stream, readAll collects a whole stream into an array, and readFully fills a buffer as far as
 * the stream allows. None of them closes a stream.
 */
package io.streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {
    private static int bufferSize = 512;

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[bufferSize];
        while (true) {
            // A read of zero bytes just loops; only a negative count ends the copy.
            int read = input.read(buffer, 0, bufferSize);
            if (read < 0) {
                return;
            }
            output.write(buffer, 0, read);
        }
    }

    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copy(stream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static int readFully(InputStream input, byte[] buffer) throws IOException {
        return readFullyAt(input, buffer, 0, buffer.length);
    }

    /**
     * Keeps reading until length bytes are in buffer from offset or the stream ends, so a result
     * below length means end of stream. With length 10 and 6 bytes left, it reads 6, sees -1 and
     * returns 6; length 0 returns 0 without reading.
     */
    public static int readFullyAt(InputStream stream, byte[] buffer, int offset, int length) throws IOException {
        int totalRead = 0;
        while (totalRead < length) {
            int readCount = stream.read(buffer, offset + totalRead, length - totalRead);
            if (readCount < 0) {
                return totalRead;
            }
            totalRead += readCount;
        }
        return totalRead;
    }
}
