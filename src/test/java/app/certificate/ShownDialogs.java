/*
 * Gathers the text of each visible TextView inside dialogs still showing, walking each decor view
 * depth-first. Tests can then check that a message appeared without knowing any dialog's layout.
 */
package app.certificate;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The visible texts of the dialogs on screen. */
final class ShownDialogs {

    private ShownDialogs() {
    }

    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also reports dialogs already dismissed, and this check keeps only
            // the open ones.
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children of a group are visited even when the group itself is not visible.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
