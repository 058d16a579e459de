package br.gov.tordetra.lannotix.ui.activities.easyemission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.task.ApiResult;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.ws.dto.CredencialComDispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoCadastroDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoMobileDTO;
import br.gov.tordetra.lannotix.ws.dto.RegistrationWithTokenRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.ResgistrationWithTokenResponseDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpResponseDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.Preferences;

/** The steps of J7 after the form, each started with the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class EmissionStepsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        Fresh.install();
    }

    /** Puts the extras in the caller's order; their keys are hidden (""), so the intent keeps only the last one. */
    private Intent asTheCallerBuildsIt(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(app, screen);
        for (Object extra : extras) {
            if (extra instanceof Boolean) {
                intent.putExtra("", (Boolean) extra);
            } else if (extra instanceof String) {
                intent.putExtra("", (String) extra);
            } else {
                intent.putExtra("", (Serializable) extra);
            }
        }
        return intent;
    }

    @Test
    public void theStepsFailOnTheExtrasTheirCallersSend() {
        // EnterPersonalDataActivity.openCertificateSelection: the list of requests, then the install flag
        Intent selection = asTheCallerBuildsIt(SelCertificateRequestActivity.class,
                false, "ANA", "52998224725", "1990-01-01", new ArrayList<>(), true);
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(SelCertificateRequestActivity.class, selection).setup());

        // EnterPersonalDataActivity.openOtpScreen: the code screen asks for the channel, whose screen reads the flag
        // where it expects the device data
        Intent otp = asTheCallerBuildsIt(EnterOtpActivity.class,
                false, "ANA", "52998224725", "1990-01-01", 7L, "61999990000", true, "ana@example.org", true, true);
        Activity otpScreen = Robolectric.buildActivity(EnterOtpActivity.class, otp).setup().get();
        ShadowActivity.IntentForResult channel = shadowOf(otpScreen).getNextStartedActivityForResult();
        assertEquals(SelOtpChannelActivity.class.getName(), channel.intent.getComponent().getClassName());
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(SelOtpChannelActivity.class, channel.intent).setup());

        // AskSignTermActivity.openSignTerm: jwt, name, id, certificate, term, then the flag
        Intent term = asTheCallerBuildsIt(SignTermActivity.class, "jwt", "ANA", 7L, null, null, true);
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(SignTermActivity.class, term).setup());

        // SignTermActivity.openIssueWithToken: session, name, id, certificate, term, then the flag
        Intent issue = asTheCallerBuildsIt(IssueWithTokenActivity.class, "jwt", "ANA", 7L, null, null, true);
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(IssueWithTokenActivity.class, issue).setup());
    }

    @Test
    public void theTermRequestEndsInItsIoErrorAndDecliningGoesBackToTheFirstRunScreen() {
        Device.create(7L, "phone", "key", "push", false, null);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // AskLivenessDetectionActivity.startSignTermActivity: name, jwt, id, signature flag, then "has certificate"
        Intent intent = asTheCallerBuildsIt(AskSignTermActivity.class, "ANA", "jwt", 7L, false, true);
        Activity screen = Robolectric.buildActivity(AskSignTermActivity.class, intent).setup().get();

        screen.findViewById(R.id.bt_sign_term_continue).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(screen.getString(R.string.connection_error), title.getText().toString());

        screen.findViewById(R.id.bt_sign_term_cancel).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AskInstallCertificateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    private static ApiResult answer(Object data) {
        ApiResult result = new ApiResult();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    @Test
    public void anAcceptedCodeRegistersANewDeviceBeforeTheFaceCheck() {
        Intent intent = asTheCallerBuildsIt(EnterOtpActivity.class, "ANA", 7L, true);
        EnterOtpActivity screen = Robolectric.buildActivity(EnterOtpActivity.class, intent).setup().get();
        shadowOf(screen).getNextStartedActivity(); // the channel choice

        // a fresh install has no device: the accepted code registers one, whose data stops at the hidden key-store name
        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class,
                () -> screen.validationCallback.onResult(answer(new ValidateOtpResponseDTO("session-jwt"))));
        assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("loadKeyStore")));
        assertNull(shadowOf(screen).getNextStartedActivity());

        long attestedUntil = System.currentTimeMillis() + 3600000;
        RegistrationWithTokenRequestDTO request = new RegistrationWithTokenRequestDTO(7L, new CredencialComDispositivoDTO(
                "session-jwt", new DispositivoCadastroDTO("phone", "key", "push", "", null, false)));
        screen.onDeviceRegistration(request, answer(new ResgistrationWithTokenResponseDTO(
                new DispositivoMobileDTO(new DispositivoDTO(9L, "phone", attestedUntil), "2026-12-15"))));

        assertEquals(Long.valueOf(9L), LannoTix.getDevice().getId());
        assertEquals(attestedUntil, Preferences.getInstance(app).getAtestadoAte());
        Intent faceCheck = shadowOf(screen).getNextStartedActivity();
        assertEquals(AskLivenessDetectionActivity.class.getName(), faceCheck.getComponent().getClassName());
    }
}
