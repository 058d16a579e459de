package app.task;

import android.content.Context;

import java.io.IOException;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Error;

import okhttp3.Headers;

/**
 * The outcome of one server call, as the tasks hand it to the screens.
 */
public class ApiResult {

    private boolean success;
    private int statusCode;
    private Object data;
    private String message;
    private String errorBody;
    private Error error;
    private Exception exception;
    private Headers headers;

    public boolean isSuccess() {
        return success;
    }

    public boolean isSuccessful() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setSuccessful(boolean success) {
        setSuccess(success);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getHttpCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setHttpCode(int statusCode) {
        setStatusCode(statusCode);
    }

    public void setCode(int statusCode) {
        setStatusCode(statusCode);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The former result class's name for the error body (its callers pass the body). */
    public void setErrorMessage(String errorBody) {
        setErrorBody(errorBody);
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public boolean hasError() {
        return errorBody != null || error != null;
    }

    public boolean hasErrorBody() {
        return hasError();
    }

    public boolean hasErrors() {
        return hasError();
    }

    /** The server's error: the one set, else the one in the error body. */
    public Error getError() {
        if (error == null && errorBody != null) {
            error = Error.createFromResponseErrorJSON(errorBody);
        }
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /** The text to show: the message set, else the server's error message, else the generic one. */
    public String getErrorMessage(Context context) {
        if (message != null) {
            return message;
        }
        Error serverError = getError();
        if (serverError != null && serverError.message != null && !serverError.message.isEmpty()) {
            return serverError.message;
        }
        return context.getString(R.string.app_error_webservice);
    }

    public String getMessage(Context context) {
        return getErrorMessage(context);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isConnectionError() {
        return exception instanceof IOException;
    }

    public boolean isServerError() {
        return statusCode >= 500;
    }

    public boolean isServiceError() {
        return isServerError();
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }
}
