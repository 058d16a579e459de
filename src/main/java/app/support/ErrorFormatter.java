/*
 * Builds one line from a throwable and each of its causes in turn, using their toString forms
 * joined by "; caused by: ".
 */
package app.support;

public abstract class ErrorFormatter {

    public static String describeWithCauses(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        message.append(throwable);
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
            message.append("; caused by: ").append(throwable);
        }
        return message.toString();
    }

}
