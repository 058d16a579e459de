/*
 * Drives the personal-data form under Robolectric, opened the way the first-run screen opens it.
 * The helper clicks the first-run button, checks that the started intent targets the form, and
 * builds the form from that same intent. Two tests then submit fixed CPF and birth-date digits:
 * one with a push token saved first, one without. The third clicks the tutorial button and checks
 * where it leads, in each of the two modes.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.activities.TutorialActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prefs.Preferences;

/** J7 from the first-run screen: the CPF and birth-date form, up to where the hidden mask pattern stops it. */
@RunWith(RobolectricTestRunner.class)
public class EnterPersonalDataActivityTest {

    /**
     * The shadow of this application records every started activity. getNextStartedActivity
     * removes the intent it returns, so each assert sees only the intents started after the
     * previous call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        Fresh.install();
    }

    /** The first-run screen's CPF choice opens the form in install mode, as AskInstallCertificateActivity does. */
    private EnterPersonalDataActivity openFromFirstRun() {
        Activity firstRun = Robolectric.buildActivity(AskInstallCertificateActivity.class).setup().get();
        firstRun.findViewById(R.id.bt_install_personal_data).performClick();
        // The form is built from this intent rather than a new one, so it gets whatever extras the
        // first-run button put in it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterPersonalDataActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EnterPersonalDataActivity.class, next).setup().get();
    }

    private static void fillIn(Activity form) {
        ((TextView) form.findViewById(R.id.inputCPF)).setText("52998224725");
        ((TextView) form.findViewById(R.id.inputBirthDate)).setText("01011990");
        form.findViewById(R.id.btStartFlow).performClick();
        // The click may post work to the main looper, and idling it runs that work before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunCpfChoiceStopsAtTheCpfCheck() {
        // A saved push token takes the submit past the Play Services check to the CPF validation.
        // The next test leaves it unset and gets the dialog instead.
        Preferences.getInstance(app).setPushToken("token-saved-earlier");
        EnterPersonalDataActivity form = openFromFirstRun();

        fillIn(form);

        // the masks lay the digits out; the pattern that strips the mask is hidden (""), so a valid CPF is refused
        assertEquals("529.982.247-25", ((TextView) form.findViewById(R.id.inputCPF)).getText().toString());
        // The eight date digits are grouped 2, 2 and 4 with slashes, just as the eleven CPF digits
        // above are grouped 3, 3, 3 and 2.
        assertEquals("01/01/1990", ((TextView) form.findViewById(R.id.inputBirthDate)).getText().toString());
        assertEquals(form.getString(R.string.invalid_cpf), ((TextInputLayout) form.findViewById(R.id.inputCPFLayout)).getError());
        // openFromFirstRun already took the form's own intent, so null here means the refused
        // submit started no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAPushTokenItAsksForPlayServicesFirst() {
        EnterPersonalDataActivity form = openFromFirstRun();

        fillIn(form);

        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(form.getString(R.string.play_services_install_required), title.getText().toString());
        // With no error on the CPF field, the submit stopped at the dialog before the CPF check
        // set anything.
        assertNull(((TextInputLayout) form.findViewById(R.id.inputCPFLayout)).getError());
    }

    @Test
    public void theTutorialButtonFollowsTheInstallMode() {
        openFromFirstRun().findViewById(R.id.btStartTutorial).performClick();
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes the tutorial replace the whole task, so back
        // does not return to the form.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tutorial.getFlags());

        // as Home opens the form (GeralActivity.openPersonalDataScreen): not in install mode, back to Home's wizard
        Intent fromHome = new Intent(app, EnterPersonalDataActivity.class).putExtra("", false);
        // This form is built directly, not through the first-run button, so only the extra put
        // above decides its mode.
        Robolectric.buildActivity(EnterPersonalDataActivity.class, fromHome).setup().get()
                .findViewById(R.id.btStartTutorial).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(GeralActivity.class.getName(), home.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this check rather than pass by chance.
        assertEquals(1002, home.getIntExtra("", 0));
    }
}
