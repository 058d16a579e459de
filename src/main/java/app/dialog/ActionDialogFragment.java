/*
 * A retained dialog fragment shows a layout with two buttons. One button only closes the dialog.
 * The other closes it, writes a log entry and then runs the confirm callback. Callers create it
 * with newInstance and register callbacks through the two setters before showing it. The close
 * callback fires each time the fragment pauses, after the dialog has been dismissed.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import util.Logger;
import util.StringLookup;

public class ActionDialogFragment extends DialogFragment {
    /**
     * Runs after the dialog is dismissed by the confirm button. It may stay null, and then the tap
     * only closes the dialog and logs.
     */
    private Runnable confirmAction;
    private Button closeButton;
    /**
     * Runs from onPause, so it fires on any pause of the fragment and not just on a button tap. It
     * may be null.
     */
    private Runnable closeAction;
    private Button confirmButton;

    public static ActionDialogFragment newInstance() {
        return new ActionDialogFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed before the callback runs, so the callback sees it already
        // closed.
        this.dismiss();
        if (this.closeAction != null) {
            this.closeAction.run();
        }
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fragment instance is retained across configuration changes, so callbacks stored by
        // the setters survive.
        this.setRetainInstance(true);
        this.setStyle(0, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.getDialog().setTitle(StringLookup.get("", ""));
        // A tap outside the dialog does not close it, so the user closes it with one of the
        // buttons.
        this.getDialog().setCanceledOnTouchOutside(false);
        View view = layoutInflater.inflate(R.layout.dialog_action, viewGroup, false);
        this.closeButton = view.findViewById(2131230893);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDialogFragment.this.getDialog().dismiss();
            }
        });
        this.confirmButton = view.findViewById(R.id.dialog_action_button);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDialogFragment.this.getDialog().dismiss();
                Logger.log(StringLookup.get("", ""));
                if (confirmAction != null) {
                        confirmAction.run();
                }
            }
        });
        return view;
    }
}
