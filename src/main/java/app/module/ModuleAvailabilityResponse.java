/*
 * Holds a parcelable list of features, a completeness flag and two optional strings. create
 * gathers the features of every module response into a TreeSet ordered by FeatureComparator, so
 * entries that compare equal collapse to one and the list comes out sorted. fromResponse feeds it
 * the modules from a request and marks the result complete. writeToParcel emits the fields under
 * ids 1 to 4.
 */
package app.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import app.gms.o;
import app.gms.p_2;

public class ModuleAvailabilityResponse extends x2.a_2 {

    public static final Parcelable.Creator<ModuleAvailabilityResponse> CREATOR = new ModuleAvailabilityResponseCreator();

    private static final Comparator COMPARATOR = FeatureComparator.INSTANCE;

    private final List items;

    private final boolean complete;

    private final String featureName;

    private final String packageName;

    public ModuleAvailabilityResponse(
            List items, boolean complete, String featureName, String packageName) {
        p_2.l(items);
        this.items = items;
        this.complete = complete;
        this.featureName = featureName;
        this.packageName = packageName;
    }

    public static ModuleAvailabilityResponse fromResponse(z2.f_2 response) {
        List modules = response.a();
        return create(modules, true);
    }

    static ModuleAvailabilityResponse create(
            List moduleAvailabilityResponses, boolean isCompleteAvailability) {
        // Sorted set drops features that are requested by more than one module
        TreeSet uniqueFeatures = new TreeSet(COMPARATOR);

        // Each module contributes its whole array, and any feature equal under the comparator to
        // one already added is dropped by the set.
        for (u2.g_2 moduleAvailabilityResponse : (List<u2.g_2>) moduleAvailabilityResponses) {
            Collections.addAll(uniqueFeatures, moduleAvailabilityResponse.a());
        }

        // featureName and packageName stay null for sets built here.
        return new ModuleAvailabilityResponse(new ArrayList(uniqueFeatures), isCompleteAvailability,
                null, null);
    }

    public List getItems() {
        return items;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ModuleAvailabilityResponse)) {
            return false;
        }

        ModuleAvailabilityResponse rhs = (ModuleAvailabilityResponse) obj;
        // Equality covers all four fields, the same ones hashCode combines, so equal responses
        // hash alike.
        return complete == rhs.complete &&
                o.a(items, rhs.items) &&
                o.a(featureName, rhs.featureName) &&
                o.a(packageName, rhs.packageName);
    }

    @Override
    public final int hashCode() {
        return o.b(complete, items, featureName, packageName);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field ids 1 to 4 must stay in step with the cases in ModuleAvailabilityResponseCreator,
        // which assigns each value by its id.
        int position = x2.c_2.a(dest);
        x2.c_2.t(dest, 1, getItems(), false);
        x2.c_2.c(dest, 2, complete);
        x2.c_2.q(dest, 3, featureName, false);
        x2.c_2.q(dest, 4, packageName, false);
        x2.c_2.b(dest, position);
    }
}
