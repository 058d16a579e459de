/*
 * Holds app-wide constants (key name, signature file extension, date patterns) and static helpers
 * that build output file names and report failed HTTP exchanges to Firebase Crashlytics.
 * reportError joins device details, app version from Preferences, reference number, request URL,
 * HTTP code and response body into one pipe-separated string, passes it to serproidLog, then
 * records it in Crashlytics.
 */
package br.gov.tordetra.lannotix;

import android.os.Build;

import prefs.Preferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import okhttp3.Request;

public class Environment {

    public static final String KEYNAME = "LannoTixKeyName";
    public static final String P7S_EXTENSION = ".p7s";
    public static final String DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_ONLY_PATTERN = "dd/MM/yyyy";
    public static final String DATE_SERVER_PATTERN = "dd/MM/yyyy HH:mm:ss";

    public static String getDefaultZipFileName() {
        // Uniqueness rests on the current epoch milliseconds, so two calls within the same
        // millisecond return the same name.
        return "serproid-" + new Date().getTime() + ".zip";
    }

    public static String getDefaultSignedPDFName(String basePdf) {
        // The suffix is appended verbatim: "doc" gives "doc-assinado.pdf", while "doc.pdf" would
        // give "doc.pdf-assinado.pdf".
        StringBuilder nomeArquivoStringBuilder = new StringBuilder();
        nomeArquivoStringBuilder.append(basePdf);
        nomeArquivoStringBuilder.append("-assinado.pdf");
        return nomeArquivoStringBuilder.toString();
    }

    public static void serproidLog(String message) {
    }

    public static void reportError(Long referenceNumber, int code, Request request, String responseBody) {
        // Any exception while building or recording the report is caught here, so reporting never
        // throws to the caller.
        try {
            String deviceInfo = "Device: " + Build.MANUFACTURER + "; "
                    + Build.MODEL + "; "
                    + Build.DEVICE + "; "
                    + Integer.toString(Build.VERSION.SDK_INT)
                    + "; " + Preferences.getInstance(LannoTix.getContext()).getApplicationVersion();


            String ref = "ReferenceNumber: " + referenceNumber;
            String req = "Request: " + request.url();
            String cod = "HttpCode: " + code;
            String resp = "Response: " + responseBody;

            // Field order is device, reference, request, code, response, each separated by "|".
            String finalTx = deviceInfo + "|" + ref + "|" + req + "|" + cod + "|" + resp;

            Environment.serproidLog(finalTx);

            // Wrapping the text in an Error lets Crashlytics record it as a non-fatal issue whose
            // message is the whole report.
            FirebaseCrashlytics.getInstance().recordException(new Error(finalTx));

        } catch (Exception e) {
            Environment.serproidLog("Erro logando erro no Crashlytics...");
        }
    }

}
