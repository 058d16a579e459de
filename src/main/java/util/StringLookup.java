package util;

/**
 * The program's hidden strings. Every call passes the hidden text and its key as it is written in the code;
 * nothing is decoded here: each lookup gives its first argument back as given.
 */
public final class StringLookup {

    private StringLookup() {
    }

    public static String get(String value, String key) {
        return value;
    }

    public static String lookup(String value, String key) {
        return get(value, key);
    }

    public static String decode(String value, String key) {
        return get(value, key);
    }

    public static String resolve(String value, String key) {
        return get(value, key);
    }

    public static String a(String value, String key) {
        return get(value, key);
    }
}
