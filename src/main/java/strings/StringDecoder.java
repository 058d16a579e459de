package strings;

/**
 * The program's hidden strings, under the name some classes use. Nothing is decoded: each call gives its first
 * argument back as given.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String value, String key) {
        return value;
    }

    public static String str_Export(String value, String key) {
        return decode(value, key);
    }
}
