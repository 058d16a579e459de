/*
 * Rebuilds a ModuleAvailabilityResponse from a Parcel by reading fields until the recorded end
 * position. Each field is routed by its id, using the same ids 1 to 4 that writeToParcel writes.
 */
package app.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int position = x2.b_2.x(parcel);
        ArrayList items = null;
        // Fields absent from the parcel keep these defaults: the list and both strings stay null
        // and complete stays false.
        boolean complete = false;
        String featureName = null;
        String packageName = null;
        while (parcel.dataPosition() < position) {
            int header = x2.b_2.q(parcel);
            switch (x2.b_2.k(header)) {
                case 1:
                    items = x2.b_2.i(parcel, header, t2.d_2.CREATOR);
                    break;
                case 2:
                    complete = x2.b_2.l(parcel, header);
                    break;
                case 3:
                    featureName = x2.b_2.f(parcel, header);
                    break;
                case 4:
                    packageName = x2.b_2.f(parcel, header);
                    break;
                default:
                    // Any other id is skipped rather than failing the read.
                    x2.b_2.w(parcel, header);
                    break;
            }
        }
        x2.b_2.j(parcel, position);
        return new ModuleAvailabilityResponse(items, complete, featureName, packageName);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed ModuleAvailabilityResponse array of the requested size.
        return new ModuleAvailabilityResponse[size];
    }
}
