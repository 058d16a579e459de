package app.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import br.gov.tordetra.lannotix.LannoTix;

import java.io.File;

/**
 * File names and places: the name a document shows to the user, and where a downloaded term is kept.
 */
public abstract class FileUtils {

    /** The display name of a content document, else the last segment of the uri. */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (columnIndex != -1) {
                        result = cursor.getString(columnIndex);
                    }
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /** The PDF file of an order, in the app's own downloads directory. */
    public static String getDownloadPath(Long referenceNumber) {
        File dir = LannoTix.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, referenceNumber + ".pdf").getPath();
    }
}
