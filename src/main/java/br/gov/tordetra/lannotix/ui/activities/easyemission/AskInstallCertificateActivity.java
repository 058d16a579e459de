/*
 * First-run screen with two choices. The access-code button opens TutorialActivity, and the
 * personal-data button opens EnterPersonalDataActivity with one boolean extra set to true.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ui.activities.TutorialActivity;

import util.StringLookup;

/** First-run screen shown while no certificate is installed: issue one with an access code or with CPF and birth date. */
public class AskInstallCertificateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_install_certificate);
        EdgeToEdge.enable(this);

        Button accessCodeButton = findViewById(R.id.bt_install_access_code);
        Button personalDataButton = findViewById(R.id.bt_install_personal_data);
        accessCodeButton.setOnClickListener(v -> startActivity(new Intent(this, TutorialActivity.class)));
        personalDataButton.setOnClickListener(v -> openPersonalDataScreen());
    }

    private void openPersonalDataScreen() {
        Intent intent = new Intent(this, EnterPersonalDataActivity.class);
        // The extra key comes from StringLookup; the CPF and birth date themselves are entered on
        // the next screen, not passed from here.
        intent.putExtra(StringLookup.get("", ""), true);
        startActivity(intent);
    }
}
