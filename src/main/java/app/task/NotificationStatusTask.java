package app.task;

import android.content.Context;

/**
 * Asks the server for the status of notifications by id: the same batch request as BatchRequestTask.
 */
public abstract class NotificationStatusTask extends BatchRequestTask {

    public NotificationStatusTask(Context context) {
        super(context);
    }
}
