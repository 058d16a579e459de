/*
 * Shows an email address suggested by the caller and returns the user's choice as an activity
 * result. The address comes from a looked-up intent extra and fills a formatted message; when it
 * is null or empty, a looked-up fallback string is used in its place. Confirming returns RESULT_OK
 * with the same address in an extra, while cancelling returns RESULT_CANCELED with an empty
 * intent. Both choices close the screen.
 */
package br.gov.tordetra.lannotix.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import br.gov.tordetra.lannotix.R;

import util.StringLookup;

public class SuggestX509EmailActivity extends AppCompatActivity {

    private String suggestedEmail;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;

    private void returnCancelled() {
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * Sends back the address exactly as received, including null when the extra was absent.
     */
    private void returnSuggestedEmail() {
        Intent data = new Intent();
        data.putExtra(StringLookup.get("", ""), suggestedEmail);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void showSuggestion() {
        if (suggestedEmail != null && !suggestedEmail.isEmpty()) {
            messageView.setText(getString(R.string.email_x509_sugerido, suggestedEmail));
        } else {
            messageView.setText(getString(R.string.email_x509_sugerido, StringLookup.get("", "")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set; the intent must carry extras, though the string itself
        // may be missing.
        suggestedEmail = getIntent().getExtras().getString(StringLookup.get("", ""));

        setContentView(R.layout.activity_suggest_x509_email);
        EdgeToEdge.enable(this);

        messageView = (TextView) findViewById(R.id.certificate_email_suggestion_message);

        confirmButton = (Button) findViewById(R.id.x509_email_suggestion_ok);
        cancelButton = (Button) findViewById(R.id.x509_email_suggestion_close);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSuggestedEmail();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCancelled();
            }
        });

        // Called last because it writes into messageView, which is bound just above.
        showSuggestion();
    }
}
