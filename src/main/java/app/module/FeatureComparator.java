/*
 * Orders t2.d_2 objects by the value of b() and, when those are equal, by the long from c();
 * ModuleAvailabilityResponse uses it to sort its feature set.
 */
package app.module;

import android.os.Parcelable;

import java.util.Comparator;

public final class FeatureComparator implements Comparator {

    public static final FeatureComparator INSTANCE = new FeatureComparator();

    private FeatureComparator() {
    }

    public final int compare(Object o1, Object o2) {
        t2.d_2 feature1 = (t2.d_2) o1;
        t2.d_2 feature2 = (t2.d_2) o2;
        Parcelable.Creator<ModuleAvailabilityResponse> creator = ModuleAvailabilityResponse.CREATOR;
        if (!feature1.b().equals(feature2.b())) {
            return feature1.b().compareTo(feature2.b());
        } else {
            long version1 = feature1.c();
            long version2 = feature2.c();

            // Returns -1, 0 or 1 by comparing the two longs; for example, 3 against 7 gives -1.
            return version1 < version2 ? -1 : version1 == version2 ? 0 : 1;
        }
    }
}
