/*
 * Static helpers that swap characters through a fixed table of character pairs, in either
 * direction, and report whether the device's active network is connected.
 */
package app.detect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import util.StringLookup;

public abstract class NetworkUtils {
    private static final char[][] REPLACE_MAP = new char[][]{};

    /**
     * Rewrites each pair's first character as its second, one pair after another, so a later pair
     * can rewrite the output of an earlier one.
     */
    public static String applyCharMap(String value) {
        for (int i = 0; i < 6; i++) {
            char[] charArr = REPLACE_MAP[i];
            value = value.replace(charArr[0], charArr[1]);
        }

        return value;
    }

    /**
     * Walks the same pairs with their roles swapped, turning second characters back into first
     * characters.
     */
    public static String charMapReverse(String value) {
        for (int i = 0; i < 6; i++) {
            char[] charArr = REPLACE_MAP[i];
            value = value.replace(charArr[1], charArr[0]);
        }

        return value;
    }

    /**
     * Returns false for a null context or when there is no active network, and true only when that
     * network reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }
}
