/*
 * Rebuilds an AuthAccountRequest from a parcel by reading tagged fields until the object's end
 * position, so field order does not matter.
 */
package app.gms;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.parcel.ParcelReader;

public final class AuthAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The end offset bounds the loop. Fields absent from the parcel keep their defaults: 0 for
        // version and flags, and null for both accounts.
        int end = ParcelReader.readObjectEnd(parcel);
        Account account = null;
        GoogleSignInAccount googleSignInAccount = null;
        int version = 0;
        int flags = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    account = (Account) ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                    break;
                case 3:
                    flags = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    googleSignInAccount = (GoogleSignInAccount) ParcelReader.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    // Ids other than 1 to 4 are skipped rather than failing the read.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the recorded end before the object is built.
        ParcelReader.ensureAtEnd(parcel, end);

        return new AuthAccountRequest(version, account, flags, googleSignInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthAccountRequest[size];
    }
}
