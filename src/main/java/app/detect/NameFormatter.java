package app.detect;

import java.util.Locale;

/** Writes a person's name with each word capitalized, as the signature stamp shows it. */
public abstract class NameFormatter {

    public static String toTitleCase(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String word : name.trim().toLowerCase(Locale.getDefault()).split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }
}
