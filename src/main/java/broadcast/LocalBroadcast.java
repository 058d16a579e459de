package broadcast;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The in-app broadcast bus that screens, services and the session gate answer each other on.
 */
public final class LocalBroadcast {

    private LocalBroadcast() {
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
