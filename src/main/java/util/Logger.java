package util;

import br.gov.tordetra.lannotix.Environment;

import okhttp3.Request;

/**
 * The app's log. Messages go to {@link Environment#serproidLog(String)}; failed server answers are reported with
 * {@link Environment#reportError(Long, int, Request, String)}.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Environment.serproidLog(message);
    }

    public static void log(String tag, String message, String detail) {
        log(tag + ": " + message + " " + detail);
    }

    public static void debug(String message) {
        log(message);
    }

    public static void trace(String message) {
        log(message);
    }

    public static void info(String message) {
        log(message);
    }

    public static void error(String message) {
        log(message);
    }

    public static void error(String tag, String message, String detail) {
        log(tag, message, detail);
    }

    public static void logResponseError(Long referenceNumber, int code, Request request, String body) {
        Environment.reportError(referenceNumber, code, request, body);
    }

    public static void logValidation(Long referenceNumber, int code, Request request, String body) {
        logResponseError(referenceNumber, code, request, body);
    }

    public static void logFailure(Long referenceNumber, int code, Request request, String body) {
        logResponseError(referenceNumber, code, request, body);
    }
}
