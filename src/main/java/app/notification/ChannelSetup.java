package app.notification;

/**
 * Called before the notification channel is created; nothing needs setting up beforehand, so it does nothing.
 */
public class ChannelSetup {

    public static void setup() {
    }
}
