package br.gov.tordetra.lannotix.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.gov.tordetra.lannotix.models.Device;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prefs.Preferences;

/** What the issuance and recovery e-mail tests share: the main looper, the screens' pages, fields and dialogs. */
final class IssueScreens {

    private IssueScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(int id) {
        return app().getString(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This device is registered and its attestation holds: the session gate lets each action go on. */
    static void registeredDevice() {
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(app()).setAtestadoAte(System.currentTimeMillis() + 600000);
    }

    /** The live page of the given type, among the activity's fragments and theirs. */
    static <T extends Fragment> T page(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static String shown(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static CharSequence error(View page, int layoutId) {
        return ((TextInputLayout) page.findViewById(layoutId)).getError();
    }

    /** The text of the given view in the dialog shown last, or null when no dialog is up. */
    static String dialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view.getText().toString() : null;
    }

    /** Whether a dialog on screen, not only the last one, shows the text in the given view. */
    static boolean dialogShows(int id, String text) {
        return ShadowDialog.getShownDialogs().stream().map(shown -> (TextView) shown.findViewById(id))
                .anyMatch(view -> view != null && view.isShown() && text.equals(view.getText().toString()));
    }
}
