/*
 * Exercises ApiResult, the result object that tasks and screens share. Success and HTTP code are
 * written and read through differently named accessors. The error text comes from a JSON error
 * body, and falls back to the app_error_webservice string when the body is not JSON. An
 * IOException marks a connection error.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import br.gov.tordetra.lannotix.R;

@RunWith(RobolectricTestRunner.class)
public class ApiResultTest {

    @Test
    public void tasksAndScreensShareOneResult() {
        ApiResult result = new ApiResult();
        result.setSuccessful(true);
        // 406 is not a 2xx code, yet isSuccess follows setSuccessful alone, and getStatusCode
        // returns what setHttpCode stored.
        result.setHttpCode(406);

        assertTrue(result.isSuccess());
        assertEquals(406, result.getStatusCode());
    }

    @Test
    public void theServerErrorComesFromTheErrorBodyOrFallsBackToTheGenericText() {
        ApiResult answered = new ApiResult();
        answered.setErrorMessage("{\"\":\"Certificado revogado\"}");
        ApiResult notJson = new ApiResult();
        notJson.setErrorBody("Bad Gateway");
        ApiResult offline = new ApiResult();
        offline.setException(new IOException());

        // The message is read from the JSON value, not returned as the raw body.
        assertEquals("Certificado revogado", answered.getErrorMessage(RuntimeEnvironment.getApplication()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_error_webservice),
                notJson.getErrorMessage(RuntimeEnvironment.getApplication()));
        assertTrue(offline.isConnectionError());
    }
}
