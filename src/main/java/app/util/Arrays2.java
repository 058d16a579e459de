/*
 * Null-tolerant array helpers: element-wise equality for byte and char arrays, a byte-array copy,
 * and a hash over every element.
 */
package app.util;

public abstract class Arrays2 {
    public static boolean areEqual(byte[] left, byte[] right) {
        // The same reference, including both null, counts as equal; one null or differing lengths
        // do not.
        if (left == right) {
            return true;
        }
        if (left == null || right == null || left.length != right.length) {
            return false;
        }
        for (int i = 0; i != left.length; i++) {
            if (left[i] != right[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean areEqual(char[] left, char[] right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null || left.length != right.length) {
            return false;
        }
        for (int i = 0; i != left.length; i++) {
            if (left[i] != right[i]) {
                return false;
            }
        }
        return true;
    }

    public static byte[] clone(byte[] array) {
        if (array == null) {
            return null;
        }
        byte[] copy = new byte[array.length];
        System.arraycopy(array, 0, copy, 0, array.length);
        return copy;
    }

    public static int hashCode(byte[] array) {
        // Null hashes to 0, while an empty array hashes to 1 from the length-plus-one seed.
        if (array == null) {
            return 0;
        }
        int length = array.length;
        int hash = length + 1;
        while (true) {
            int index = length - 1;
            if (index < 0) {
                return hash;
            }
            // Walks from the last element to the first, multiplying by 257 and XORing in the
            // element, with int overflow wrapping; a negative byte is sign-extended first. For
            // example, {2} gives (2*257)^2 = 512.
            hash = (hash * 257) ^ array[index];
            length = index;
        }
    }

    public static int hashCode(char[] array) {
        if (array == null) {
            return 0;
        }
        int length = array.length;
        int hash = length + 1;
        while (true) {
            int index = length - 1;
            if (index < 0) {
                return hash;
            }
            // The same hash as for bytes, but chars are unsigned, so there is no sign extension.
            hash = (hash * 257) ^ array[index];
            length = index;
        }
    }
}
