package format;

/**
 * Formats a value the server sent for display: an absent value is shown as empty text.
 */
public abstract class ValueFormatter {

    public static String format(String value) {
        return value == null ? "" : value;
    }
}
