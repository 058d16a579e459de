/*
 * Redirect action that, when launched, starts the stored intent for a result from the stored
 * activity with the stored request code. A null intent makes launch do nothing.
 */
package app.gms;

import android.app.Activity;
import android.content.Intent;

final class StartActivityOp extends RedirectAction {
    final Activity activity;
    final Intent intent;
    final int requestCode;

    StartActivityOp(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void launch() {
        if (this.intent != null) {
            this.activity.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
