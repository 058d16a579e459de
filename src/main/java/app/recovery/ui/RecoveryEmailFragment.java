/*
 * Shows the certificate's current recovery e-mail and offers two choices, change it or keep it,
 * each forwarded to the listener. bindTexts reads the certificate from the database using the
 * listener's id. It then picks one of two text sets, depending on whether a non-empty e-mail is
 * stored.
 */
package app.recovery.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.gov.tordetra.lannotix.models.Certificate;

import com.orm.SugarRecord;

import app.certificate.LannoTixFragment;
import util.StringLookup;

public class RecoveryEmailFragment extends LannoTixFragment {

    public interface RecoveryEmailListener {
        /**
         * Called when choosing the option to change the e-mail.
         */
        void onChangeEmail();

        /**
         * Called when choosing the option to keep the e-mail.
         */
        void onKeepEmail();

        /**
         * Returns the id of the certificate.
         */
        long getCertificateId();
    }

    private static final String lookupKey = StringLookup.get("", "");

    public RecoveryEmailListener listener;

    /**
     * Filled only by bindTexts. It stays null without a listener or a matching certificate, which
     * selects the texts for the no-e-mail case.
     */
    private String email;

    private TextView titleView;
    private TextView messageView;
    private TextView emailView;
    private TextView hintView;
    private Button primaryButton;
    private Button secondaryButton;

    public static RecoveryEmailFragment newInstance(RecoveryEmailListener listener) {
        RecoveryEmailFragment fragment = new RecoveryEmailFragment();
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View v = layoutInflater.inflate(2131427424, viewGroup, false);

        titleView = v.findViewById(2131231441);
        messageView = v.findViewById(2131231440);
        emailView = v.findViewById(2131231435);
        hintView = v.findViewById(2131231439);
        primaryButton = v.findViewById(2131230865);
        secondaryButton = v.findViewById(2131230858);

        // Without a listener the buttons get no click handlers, and bindTexts skips the database
        // read.
        if (listener != null) {
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onChangeEmail();
                }
            });

            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onKeepEmail();
                }
            });
        }

        bindTexts();

        return v;
    }

    /**
     * Retrieves the recovery e-mail from DB and sets up the text fields.
     */
    private void bindTexts() {
        if (this.listener != null) {
            Certificate certificate =
                    SugarRecord.findById(Certificate.class, this.listener.getCertificateId());

            // findById can return null when no row has this id, and the null check then leaves
            // email unset.
            if (certificate != null) {
                this.email = certificate.emailRecuperacao;
            }
        }

        // Null and empty both select the second set. For example, "" clears emailView and shows
        // the other title, message, hint and primary label.
        if (this.email != null && !this.email.isEmpty()) {
            titleView.setText(2131820771);
            messageView.setText(2131820770);

            emailView.setText(this.email);

            hintView.setText(2131820763);

            // Only primaryButton's label changes, so secondaryButton keeps its layout text in both
            // cases.
            primaryButton.setText(2131820677);
        }
        else {
            titleView.setText(2131820762);
            messageView.setText(2131820761);

            emailView.setText("");

            hintView.setText(2131820760);

            primaryButton.setText(2131820678);
        }
    }
}
