package app.detect;

/** Writes a Brazilian phone number as (DD) NNNNN-NNNN; other values are given back as they are. */
public abstract class PhoneFormatter {

    public static String formatPhone(String value) {
        if (value == null) {
            return "";
        }
        String digits = value.replaceAll("\\D", "");
        if (digits.length() != 10 && digits.length() != 11) {
            return value;
        }
        int split = digits.length() - 4;
        return "(" + digits.substring(0, 2) + ") " + digits.substring(2, split) + "-" + digits.substring(split);
    }
}
