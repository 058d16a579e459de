/*
 * Represents a server error as a code and message pair, built either by parsing a JSON error body
 * or as a fixed generic error. The constants all come from StringLookup. Some name known error
 * codes, FIELD_CODE and FIELD_MSG are the JSON keys read while parsing, and the LANNOTIX_ERROR
 * pair supplies the generic code and description used as the fallback.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringLookup;

public class Error {
    public static final String CODE_CERTIFICATE_REQUEST_STATUS_INSTALL_NOT_POSSIBLE = StringLookup.get("", "");
    public static final String CODE_FACIAL_BIOMETRIC_AUTH_ERROR = StringLookup.get("", "");
    public static final String CODE_LIVENESS_BQI = StringLookup.get("", "");
    public static final String CODE_LIVENESS_F = StringLookup.get("", "");
    public static final String CODE_OTP_BLOCKED_LIMIT_AUTH_ERRORS = StringLookup.get("", "");
    public static final String CODE_OTP_INVALID = StringLookup.get("", "");
    public static final String CODE_REQUESTER_FACIAL_BIOMETRIC_ABSENCE = StringLookup.get("", "");
    public static final String CODE_SEM_AUTORIZACAO_FLUXO_INSTALACAO_OU_EXPIRADO = StringLookup.get("", "");
    public static final String FIELD_CODE = StringLookup.get("", "");
    public static final String FIELD_MSG = StringLookup.get("", "");
    public static final String LANNOTIX_ERROR = StringLookup.get("", "");
    public static final String LANNOTIX_ERROR_DESCRIPTION = StringLookup.get("", "");
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String message;

    // Falls back to the generic error when the body is not a valid error JSON.
    public static Error createFromResponseErrorJSON(String json) {
        Error error = new Error();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Both keys must be present; a missing key makes getString throw JSONException. So a
            // body with a code but no message yields the generic error as a whole rather than a
            // half-filled one.
            error.code = jsonObject.getString(FIELD_CODE);
            error.message = jsonObject.getString(FIELD_MSG);
            return error;
        } catch (JSONException e) {
            error.code = LANNOTIX_ERROR;
            error.message = LANNOTIX_ERROR_DESCRIPTION;
            return error;
        }
    }

    /**
     * Produces the same code and description as the parsing fallback, without needing a response
     * body.
     */
    public static Error createGenericError() {
        Error error = new Error();
        error.code = LANNOTIX_ERROR;
        error.message = LANNOTIX_ERROR_DESCRIPTION;
        return error;
    }
}
