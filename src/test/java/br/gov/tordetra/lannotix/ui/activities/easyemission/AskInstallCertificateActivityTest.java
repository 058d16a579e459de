/*
 * Opens AskInstallCertificateActivity with the intent built by its splash caller and taps both of
 * its buttons. Each started intent is read back from the application. The access-code button leads
 * to TutorialActivity, and the personal-data button leads to EnterPersonalDataActivity with a true
 * boolean extra.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ui.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AskInstallCertificateActivityTest {

    @Test
    public void itsChoicesLeadIntoTheAccessCodeAndThePersonalDataIssuance() {
        Application app = RuntimeEnvironment.getApplication();
        // as the splash opens it on a fresh install
        Intent fromSplash = new Intent(app, AskInstallCertificateActivity.class).putExtra("", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AskInstallCertificateActivity screen = Robolectric.buildActivity(AskInstallCertificateActivity.class, fromSplash).setup().get();

        screen.findViewById(R.id.bt_install_access_code).performClick();
        // The start is only recorded, not launched, so the same screen stays in place for the
        // second click.
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.bt_install_personal_data).performClick();
        Intent personalData = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterPersonalDataActivity.class.getName(), personalData.getComponent().getClassName());
        // the flag that EnterPersonalDataActivity reads as "install mode" (its key is hidden)
        assertEquals(true, personalData.getExtras().get(""));
    }
}
