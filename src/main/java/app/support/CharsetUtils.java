/*
 * Converts between Strings and byte arrays for a named character set, with ASCII and UTF-8
 * shortcuts that pass through toBytes and fromBytes. A null input comes back as null. An
 * unsupported charset name surfaces as an unchecked IllegalStateException instead of the checked
 * UnsupportedEncodingException.
 */
package app.support;

import java.io.UnsupportedEncodingException;

public abstract class CharsetUtils {

    public static byte[] toAsciiBytes(String text) {
        return toBytes(text, "US-ASCII");
    }

    public static byte[] toBytes(String string, String encoding) {
        if (string == null) {
            return null;
        }
        try {
            // String.getBytes replaces characters the charset cannot encode with a substitute byte
            // rather than failing, so toAsciiBytes("é") yields one byte, not an error.
            return string.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // Wrapping the error spares every caller a checked exception, and the message keeps
            // the charset name that failed.
            throw unsupportedCharset(encoding);
        }
    }

    public static byte[] toUtf8Bytes(String text) {
        return toBytes(text, "UTF-8");
    }

    private static IllegalStateException unsupportedCharset(String encoding) {
        return new IllegalStateException("Unknown or unsupported character set name: " + encoding);
    }

    public static String fromBytes(byte[] bytes, String encoding) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            throw unsupportedCharset(encoding);
        }
    }

    public static String fromUtf8Bytes(byte[] bytes) {
        return fromBytes(bytes, "UTF-8");
    }

}
