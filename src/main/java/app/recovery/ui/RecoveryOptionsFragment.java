/*
 * Offers the two recovery routes, e-mail or PIN, and forwards the chosen one to the listener.
 * Unlike the screen that loads the stored e-mail, it reads nothing from the database. The e-mail
 * to show arrives through setEmail, which re-binds all texts.
 */
package app.recovery.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.certificate.LannoTixFragment;
import util.StringLookup;

public class RecoveryOptionsFragment extends LannoTixFragment {

    public interface RecoveryOptionsListener {
        /**
         * Called when the e-mail option is chosen.
         */
        void onEmailOptionChosen();

        /**
         * Called when the PIN option is chosen.
         */
        void onPinOptionChosen();
    }

    private static final String lookupKey = StringLookup.get("", "");

    public RecoveryOptionsListener listener;

    /**
     * Null until setEmail is called. onCreateView binds the texts with whatever value is present
     * at that moment.
     */
    private String email;

    private TextView titleView;
    private TextView messageView;
    private TextView emailView;
    private TextView hintView;
    private Button primaryButton;
    private Button secondaryButton;

    public static RecoveryOptionsFragment newInstance(RecoveryOptionsListener listener) {
        RecoveryOptionsFragment fragment = new RecoveryOptionsFragment();
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View v = layoutInflater.inflate(2131427423, viewGroup, false);

        titleView = v.findViewById(2131231438);
        messageView = v.findViewById(2131231437);
        emailView = v.findViewById(2131231435);
        hintView = v.findViewById(2131231436);
        // secondaryButton sends the e-mail choice and primaryButton the PIN choice.
        secondaryButton = v.findViewById(2131230865);
        primaryButton = v.findViewById(2131230869);

        if (listener != null) {
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEmailOptionChosen();
                }
            });

            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPinOptionChosen();
                }
            });
        }

        bindTexts();

        return v;
    }

    /**
     * Sets up the text fields.
     */
    private void bindTexts() {
        // Null and empty both select the second set of texts. Unlike the e-mail screen, both
        // button labels are set in each branch.
        if (this.email != null && !this.email.isEmpty()) {
            titleView.setText(2131820765);
            messageView.setText(2131820764);

            emailView.setText(this.email);

            hintView.setText(2131820763);

            primaryButton.setText(2131820684);
            secondaryButton.setText(2131820677);
        }
        else {
            titleView.setText(2131820762);
            messageView.setText(2131820761);

            emailView.setText("");

            hintView.setText(2131820760);

            primaryButton.setText(2131820683);
            secondaryButton.setText(2131820678);
        }
    }

    /**
     * bindTexts writes to the views, so setEmail must run after onCreateView has assigned them;
     * before that the view fields are still null.
     */
    public void setEmail(String email) {
        this.email = email;
        bindTexts();
    }
}
