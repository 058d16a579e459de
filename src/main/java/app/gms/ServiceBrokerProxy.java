/*
 * Client-side proxy for a remote service broker. getService marshals the callbacks binder and an
 * optional ServiceRequest into a parcel and sends transaction 46 synchronously. It rethrows any
 * exception the remote side wrote into the reply.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;

final class ServiceBrokerProxy implements ServiceBroker {
    private final IBinder remote;

    ServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void getService(ServiceCallbacks callbacks, ServiceRequest request) {
        try {
            Parcel parcel = Parcel.obtain();
            Parcel parcel2 = Parcel.obtain();

            try {
                parcel.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");

                // Null callbacks are sent as a null binder.
                IBinder asBinder = callbacks == null ? null : callbacks.asBinder();

                parcel.writeStrongBinder(asBinder);

                // The 1 or 0 marker tells the reader whether a request body follows.
                if (request != null) {
                    parcel.writeInt(1);
                    ServiceRequestWriter.write(request, parcel, 0);
                } else {
                    parcel.writeInt(0);
                }

                this.remote.transact(46, parcel, parcel2, 0);
                parcel2.readException();
            } finally {
                parcel2.recycle();
                parcel.recycle();
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword here only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    // passes the checked RemoteException from transact on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
