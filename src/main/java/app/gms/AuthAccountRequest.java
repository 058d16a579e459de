/*
 * Parcelable request carrying an account, an int flag field and an optional sign-in account. They
 * are written as numbered fields that AuthAccountRequestCreator reads back by the same ids 1 to 4.
 */
package app.gms;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

public final class AuthAccountRequest extends ParcelableBase {
    public static final Parcelable.Creator<AuthAccountRequest> CREATOR = new AuthAccountRequestCreator();

    final int version;
    private final Account account;
    private final GoogleSignInAccount signInAccount;
    private final int flags;

    AuthAccountRequest(int version, Account account, int flags, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.flags = flags;
        this.signInAccount = signInAccount;
    }

    /**
     * The flags parameter is handed to the nested parcelables, while the field of the same name is
     * written as id 3. The ids here must match the creator's switch.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int version = this.version;

        int header = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.writeParcelable(parcel, 2, account, flags, false);
        ParcelWriter.writeInt(parcel, 3, this.flags);
        ParcelWriter.writeParcelable(parcel, 4, signInAccount, flags, false);
        ParcelWriter.finishObject(parcel, header);
    }

    /**
     * Public callers always get version 2.
     */
    public AuthAccountRequest(Account account, int flags, GoogleSignInAccount signInAccount) {
        this(2, account, flags, signInAccount);
    }
}
