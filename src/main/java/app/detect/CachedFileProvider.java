package app.detect;

import android.content.Context;

import org.bouncycastle.util.io.Streams;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a document the server sends back into the app's cache directory.
 */
public class CachedFileProvider {

    public CacheResult save(Context context, ResponseBody body, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, false)) {
            Streams.pipeAll(in, out);
            return new CacheResult(file, "");
        } catch (IOException e) {
            file.delete();
            return new CacheResult(null, String.valueOf(e.getMessage()));
        }
    }
}
