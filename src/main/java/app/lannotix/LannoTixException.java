/*
 * Unchecked exception carrying an Error, built either by copying an existing Error or by parsing a
 * JSON error body.
 */
package app.lannotix;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringLookup;

import br.gov.tordetra.lannotix.models.Error;

public class LannoTixException extends RuntimeException {
    private Error error;

    public LannoTixException(Error error) {
        // Copies the two fields into a new Error, so later changes to the caller's object do not
        // reach this exception.
        this.error = new Error();
        this.error.code = error.code;
        this.error.message = error.message;
    }

    public LannoTixException(String json) {
        parseError(json);
    }

    private void parseError(String json) {
        try {
            JSONObject errorJson = new JSONObject(json);
            error = new Error();
            error.code = errorJson.getString(StringLookup.get("", ""));
            error.message = errorJson.getString(StringLookup.get("", ""));
        } catch (JSONException e) {
            // Malformed JSON or a missing key falls back to the generic error instead of
            // propagating.
            error = Error.createGenericError();
        }
    }

    public Error getError() {
        return error;
    }
}
