package app.detect;

import java.io.File;

/**
 * A document kept in the app's cache: the file, or the message that tells why it is not there.
 */
public class CacheResult {

    private final File file;
    private final String message;

    public CacheResult(File file, String message) {
        this.file = file;
        this.message = message;
    }

    public File getFile() {
        return file;
    }

    public String getMessage() {
        return message;
    }
}
