/*
 * Memoizes availability statuses per required version. resolveStatus returns 0 for clients that
 * skip the check, then tries an exact cached entry, then any higher version already cached as 0.
 * Only after that does it ask the AvailabilityChecker, and it stores whatever status results.
 * clear drops all entries.
 */
package app.gms;

import android.content.Context;
import android.util.SparseIntArray;

import app.apis.ApiDescriptor;
import app.common.AvailabilityChecker;

public final class ApiAvailabilityCache {
    private final SparseIntArray cache = new SparseIntArray();
    private AvailabilityChecker availability;

    public ApiAvailabilityCache(AvailabilityChecker availability) {
        Checks.notNull(availability);
        this.availability = availability;
    }

    /**
     * Returns -1 when the code has no entry; the context is not used.
     */
    public final int getCachedStatus(Context context, int code) {
        return this.cache.get(code, -1);
    }

    public final int resolveStatus(Context context, ApiDescriptor.ApiClient api) {
        Checks.notNull(context);
        Checks.notNull(api);

        int status = 0;

        if (!api.requiresAvailabilityCheck()) {
            return 0;
        }

        int code = api.getRequiredVersion();
        int cached = getCachedStatus(context, code);
        if (cached != -1) {
            return cached;
        }

        int index = 0;

        // SparseIntArray keys ascend. With {12: 0} cached, code 10 breaks at key 12 with status
        // still 0, while code 14 runs off the end and gets -1.
        while (true) {
            if (index >= this.cache.size()) {
                status = -1;

                break;
            }

            int keyAt = cache.keyAt(index);

            // a higher cached key with status 0 also covers this one
            if (keyAt > code && cache.get(keyAt) == 0) {
                break;
            }

            ++index;
        }

        if (status == -1) {
            status = this.availability.checkAvailability(context, code);
        }

        this.cache.put(code, status);

        return status;
    }

    public final void clear() {
        cache.clear();
    }
}
