/*
 * Rebuilds a ConnectionResponse by scanning tagged fields up to the object's end, accepting them
 * in any order and skipping ids it does not know.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.ConnectionOutcome;
import app.parcel.ParcelReader;

public final class ConnectionResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults stand when a field is missing: version 0, no binder, no outcome and both flags
        // false.
        int end = ParcelReader.readObjectEnd(parcel);
        int version = 0;
        boolean autoResolve = false;

        boolean resolvePending = false;
        IBinder binder = null;
        ConnectionOutcome connectionResult = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);

            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    // Field 2 is a raw binder rather than a parcelable, so it is read with
                    // readBinder.
                    binder = ParcelReader.readBinder(parcel, header);
                    break;
                case 3:
                    connectionResult = (ConnectionOutcome) ParcelReader.readParcelable(parcel, header, ConnectionOutcome.CREATOR);
                    break;
                case 4:
                    autoResolve = ParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    resolvePending = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Confirms the position landed exactly on the end offset before construction.
        ParcelReader.ensureAtEnd(parcel, end);

        // Arguments follow the constructor's order, where the binder precedes the outcome as in
        // ids 2 and 3.
        return new ConnectionResponse(version, binder, connectionResult, autoResolve, resolvePending);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionResponse[size];
    }
}
