package br.gov.tordetra.lannotix.ui.activities;

import android.os.Bundle;

/**
 * Defines the recovery e-mail of a certificate that has none, confirmed by fingerprint: the e-mail screen
 * opened at its change step, whose fingerprint button stands in for the PIN.
 */
public class DefineEmailByBioActivity extends EmailViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            onChangeEmail();
        }
    }
}
