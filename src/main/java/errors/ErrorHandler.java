package errors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.task.ApiResult;

/**
 * Tells the user about an error with a short toast (posted to the main thread, as some callers run in the background).
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void show(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void handle(Context context, ApiResult result) {
        show(context, result.getErrorMessage(context));
    }
}
