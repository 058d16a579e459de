/*
 * Static helpers for streams, arrays and media sources; none of them keeps state.
 */
package lannotix.util;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

import java.io.Closeable;

abstract class CommonUtils {

    /**
     * Null is ignored and checked exceptions from close are swallowed, but a RuntimeException is
     * rethrown unchanged.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * An int[] is widened into a new long[] of equal length, a long[] is returned as the same
     * array, and any other input, including null, gives null; for example, {1, -2} becomes {1L,
     * -2L}.
     */
    static long[] toLongArray(Object arrayObject) {
        long[] result = null;
        if (arrayObject instanceof int[]) {
            int[] array = (int[]) arrayObject;
            result = new long[array.length];
            for (int i = 0; i < array.length; i++) {
                result[i] = array[i];
            }
        } else if (arrayObject instanceof long[]) {
            result = (long[]) arrayObject;
        }
        return result;
    }

    abstract static class RetrieverDataSource {

        static void setDataSource(MediaMetadataRetriever retriever, MediaDataSource dataSource) {
            retriever.setDataSource(dataSource);
        }

    }

    /**
     * Returns false if either array is null or the value is shorter than the prefix; an empty
     * prefix matches any non-null value.
     */
    static boolean startsWith(byte[] value, byte[] prefix) {
        if (value == null || prefix == null || value.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (value[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

}
