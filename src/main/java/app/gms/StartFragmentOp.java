/*
 * Redirect action that starts the stored intent for a result through a HostFragment with request
 * code 2. A null intent makes launch do nothing.
 */
package app.gms;

import android.content.Intent;

import app.connection.HostFragment;

final class StartFragmentOp extends RedirectAction {
    final HostFragment fragment;
    final Intent intent;

    StartFragmentOp(Intent intent, HostFragment fragment, int requestCode) {
        this.intent = intent;
        this.fragment = fragment;
    }

    @Override
    public final void launch() {
        if (this.intent != null) {
            this.fragment.startActivityForResult(this.intent, 2);
        }
    }
}
