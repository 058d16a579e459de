/*
 * Null, empty and first-word checks on strings.
 */
package app.detect;

public abstract class StringUtils {
    public static boolean isNull(String value) {
        return value == null;
    }

    public static boolean isNullOrEmpty(String value) {
        return ("".equals(value)) || (value == null);
    }

    /**
     * Splits on single spaces; for "   " split yields no tokens, so the index throws, the
     * exception is swallowed and the input comes back unchanged.
     */
    public static String firstToken(String value) {
        String[] tokens = value.split(" ");
        try {
            value = tokens[0];
        } catch (Exception e) {
        }

        return value;
    }
}
