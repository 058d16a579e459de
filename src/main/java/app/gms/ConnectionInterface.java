/*
 * Remote interface exposing a wrapped result holder and a version number; both calls may throw
 * RemoteException.
 */
package app.gms;

import android.os.IInterface;
import android.os.RemoteException;

import app.dynamic.ObjectWrapper;

public interface ConnectionInterface extends IInterface {

    ObjectWrapper getResultHolder() throws RemoteException;

    int getVersion() throws RemoteException;

}
