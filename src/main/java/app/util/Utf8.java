/*
 * Byte-to-char conversions: a Latin-1 style widening of each byte, a two-pass UTF-8 decoder that
 * first counts chars and then fills them, and ASCII-only lower-casing.
 */
package app.util;

public abstract class Utf8 {
    public static char[] toChars(byte[] bytes) {
        int length = bytes.length;
        char[] chars = new char[length];
        for (int i = 0; i != length; i++) {
            // Masking with 255 makes each byte unsigned, so byte -1 becomes char 255.
            chars[i] = (char) (bytes[i] & 255);
        }
        return chars;
    }

    public static String toStringFromBytes(byte[] bytes) {
        return new String(toChars(bytes));
    }

    public static String decodeUtf8(byte[] bytes) {
        char c;
        int index = 0;
        // The first pass sizes the output: a four-byte lead adds two chars for its surrogate pair,
        // and every other lead adds one. The input must hold whole sequences, since lead bytes
        // decide how far to skip.
        int count = 0;
        while (true) {
            if (index >= bytes.length) {
                break;
            }
            count++;
            byte first = bytes[index];
            if ((first & 240) == 240) {
                index += 4;
                count++;
            } else if ((first & 224) == 224) {
                index += 3;
            } else if ((first & 192) == 192) {
                index += 2;
            } else {
                index++;
            }
        }
        char[] chars = new char[count];
        int in = 0;
        int out = 0;
        while (in < bytes.length) {
            byte lead = bytes[in];
            if ((lead & 240) == 240) {
                // For example, F0 9F 98 80 gives code point 0x1F600, offset 0xF600, high surrogate
                // 0xD83D and low surrogate 0xDE00.
                int codePoint = (bytes[in + 3] & 63) | ((lead & 3) << 18) | ((bytes[in + 1] & 63) << 12) | ((bytes[in + 2] & 63) << 6);
                int offset = codePoint - 65536;
                c = (char) ((offset & 1023) | 56320);
                chars[out] = (char) ((offset >> 10) | 55296);
                in += 4;
                out++;
            } else if ((lead & 224) == 224) {
                // For example, E2 82 AC gives (2<<12)|(2<<6)|0x2C = 0x20AC.
                c = (char) ((bytes[in + 2] & 63) | ((lead & 15) << 12) | ((bytes[in + 1] & 63) << 6));
                in += 3;
            } else if ((lead & 208) == 208) {
                c = (char) ((bytes[in + 1] & 63) | ((lead & 31) << 6));
                in += 2;
            } else if ((lead & 192) == 192) {
                c = (char) ((bytes[in + 1] & 63) | ((lead & 31) << 6));
                in += 2;
            } else {
                c = (char) (lead & 255);
                in++;
            }
            chars[out] = c;
            out++;
        }
        return new String(chars);
    }

    public static String toLowerAscii(String str) {
        char[] charArray = str.toCharArray();
        boolean changed = false;
        for (int i = 0; i != charArray.length; i++) {
            char c = charArray[i];
            if ('A' <= c && 'Z' >= c) {
                charArray[i] = (char) (c + 32);
                changed = true;
            }
        }
        // Only A to Z change, by adding 32; when none do, the same String instance is returned.
        return changed ? new String(charArray) : str;
    }
}
