/*
 * Retained dialog fragment with a cancel button, which only dismisses it, and a button that
 * dismisses it and then runs a callback set by the host. It also dismisses itself whenever it is
 * paused and then runs a second optional callback, so it never outlives a pause.
 */
package br.gov.tordetra.lannotix.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import br.gov.tordetra.lannotix.R;

public class FingerprintDialog extends DialogFragment {

    private Runnable onPauseRunnable;
    private Button cancelButton;
    private Button informPin;
    private Runnable onAskInformPinRunnable;

    public static FingerprintDialog newInstance() {
        return new FingerprintDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes, so the callbacks set by the
        // host are not lost.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissal happens before the pause callback runs, so the callback sees the dialog
        // already closed.
        dismiss();
        if(onPauseRunnable != null)
            onPauseRunnable.run();
    }

    public void setOnPauseRunnable(Runnable r){
        onPauseRunnable = r;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Autenticar");
        // A touch outside does not close the dialog; only the two buttons or a pause do.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        informPin = view.findViewById(R.id.informPin);
        informPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback so any screen the callback opens is
                // not covered by it.
                getDialog().dismiss();
                if(onAskInformPinRunnable != null)
                    onAskInformPinRunnable.run();
            }
        });

        return view;
    }

    public void setOnAskInformPin(Runnable runnable){
        onAskInformPinRunnable = runnable;
    }

}
