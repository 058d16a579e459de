/*
 * Parcelable reply to a connection attempt, holding a ConnectionOutcome, an optional service
 * binder and two resolve flags. ConnectionResponseCreator reads the five fields back by id.
 * getService turns the binder into an AccountAccessor interface on demand.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.ConnectionOutcome;
import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

public final class ConnectionResponse extends ParcelableBase {
    public static final Parcelable.Creator<ConnectionResponse> CREATOR = new ConnectionResponseCreator();

    final int version;
    private final ConnectionOutcome connectionResult;
    final IBinder binder;
    private final boolean autoResolve;
    private final boolean resolvePending;

    ConnectionResponse(int version, IBinder binder, ConnectionOutcome connectionResult, boolean autoResolve, boolean resolvePending) {
        this.version = version;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.autoResolve = autoResolve;
        this.resolvePending = resolvePending;
    }

    public final ConnectionOutcome getConnectionResult() {
        return this.connectionResult;
    }

    /**
     * Returns null when no binder was sent; otherwise each call asks
     * AccountAccessor.Stub.asInterface for an interface over the same binder.
     */
    public final AccountAccessor getService() {
        IBinder iBinder = this.binder;

        if (iBinder == null) {
            return null;
        }

        return AccountAccessor.Stub.asInterface(iBinder);
    }

    /**
     * Equality uses only the outcome and the service interface. Version and both flags are
     * ignored, so responses that differ only in those compare equal.
     */
    @Override
    public final boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        if (!(object instanceof ConnectionResponse)) {
            return false;
        }

        ConnectionResponse connectionResponse = (ConnectionResponse) object;

        return this.connectionResult.equals(connectionResponse.connectionResult) && ObjectUtils.equal(getService(), connectionResponse.getService());
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 1 to 5 here must stay in step with the cases in ConnectionResponseCreator.
        int header = ParcelWriter.beginObject(parcel);

        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeBinder(parcel, 2, this.binder, false);
        ParcelWriter.writeParcelable(parcel, 3, this.connectionResult, flags, false);
        ParcelWriter.writeBoolean(parcel, 4, this.autoResolve);
        ParcelWriter.writeBoolean(parcel, 5, this.resolvePending);
        ParcelWriter.finishObject(parcel, header);
    }
}
