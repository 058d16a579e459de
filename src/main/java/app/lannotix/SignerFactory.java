/*
 * Picks TokenSigner when hasToken is true and PinSigner otherwise; a null Boolean throws
 * NullPointerException on unboxing.
 */
package app.lannotix;

import android.content.Context;

public abstract class SignerFactory {

    public static Signer create(Context context, Boolean hasToken) {
        if (hasToken)
            return new TokenSigner(context);
        else
            return new PinSigner(context);
    }

}
