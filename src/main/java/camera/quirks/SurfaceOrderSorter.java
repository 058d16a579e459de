/*
 * Reorders surface outputs in place on devices that report SurfaceOrderQuirk, so priority use-case
 * surfaces come first and MediaCodec surfaces last; on other devices the list is left untouched.
 */
package camera.quirks;

import cameraimpl.DeferredSurface;
import cameraimpl.SurfaceOutput;

import android.media.MediaCodec;

import androidx.camera.core.internal.compat.quirk.DeviceQuirks;
import androidx.camera.core.internal.compat.quirk.SurfaceOrderQuirk;

import java.util.Collections;
import java.util.List;

import usecase.PriorityUseCase;

public class SurfaceOrderSorter {
    /**
     * Checked once per instance, at construction.
     */
    private final boolean hasOrderQuirk = DeviceQuirks.get(SurfaceOrderQuirk.class) != null;

    // Surfaces of PriorityUseCase sort first, MediaCodec surfaces last.
    private int getSurfaceRank(DeferredSurface surface) {
        if (surface.getContainerClass() == MediaCodec.class) {
            return 2;
        }
        if (surface.getContainerClass() == PriorityUseCase.class) {
            return 0;
        }
        return 1;
    }

    public void sortSurfaces(List list) {
        if (!this.hasOrderQuirk) {
            return;
        }
        // Collections.sort is stable, so outputs of equal rank keep their order: [MediaCodec,
        // other, priority] has ranks 2, 1, 0 and sorts to [priority, other, MediaCodec].
        // Subtracting ranks cannot overflow, since they lie in 0..2.
        Collections.sort(list, (SurfaceOutput t1, SurfaceOutput t2) -> {
            return getSurfaceRank(t1.getSurface()) - getSurfaceRank(t2.getSurface());
        });
    }
}
