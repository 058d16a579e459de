/*
 * Binder stub that decodes incoming callback transactions and routes each to one of three abstract
 * ServiceCallbacks methods. Code 1 goes to onInitComplete with an int, a binder and a Bundle, and
 * code 2 goes to onValidationComplete with an int and a Bundle. Code 3 goes to
 * onInitCompleteWithDetails with ConnectionDetails in place of the Bundle.
 */
package app.gms;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import app.binder.BinderStub;
import app.binder.ParcelCodec;

public abstract class CallbacksStub extends BinderStub implements ServiceCallbacks {

    public CallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        int readInt;

        if (code != 1) {
            Bundle bundle;
            if (code != 2) {
                if (code != 3) {
                    // Unknown codes return false without reading the data or writing a reply.
                    return false;
                }

                readInt = data.readInt();
                IBinder readStrongBinder = data.readStrongBinder();
                ConnectionDetails details = (ConnectionDetails) ParcelCodec.readTyped(data, ConnectionDetails.CREATOR);

                // Verifies the whole payload was read before the subclass callback runs.
                ParcelCodec.ensureConsumed(data);
                onInitCompleteWithDetails(readInt, readStrongBinder, details);
            } else {
                readInt = data.readInt();

                bundle = (Bundle) ParcelCodec.readTyped(data, Bundle.CREATOR);

                ParcelCodec.ensureConsumed(data);
                onValidationComplete(readInt, bundle);
            }
        } else {
            readInt = data.readInt();

            IBinder readStrongBinder = data.readStrongBinder();
            Bundle bundle = (Bundle) ParcelCodec.readTyped(data, Bundle.CREATOR);

            ParcelCodec.ensureConsumed(data);
            onInitComplete(readInt, readStrongBinder, bundle);
        }

        // Only reached for codes 1 to 3, after the callback returns without throwing.
        reply.writeNoException();

        return true;
    }
}
