/*
 * Robolectric tests that follow an authorization request from Home to
 * GetAuthorizationTokenActivity and then to SelCertForAuthActivity. Each test saves certificates
 * with store and opens a screen with start. Because Robolectric records started activities rather
 * than launching them, each following screen comes from the intent returned by next. AsyncTasks
 * run on a paused executor, which settle drains together with the main looper. The last test only
 * checks how a scope value in the server's JSON maps to its displayed message.
 */
package br.gov.tordetra.lannotix.ui.activities.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.AuthorizeBrowserJSON;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.models.OAuthRequest;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;

import com.google.gson.Gson;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.Preferences;

/** J12: a login request handed to Home, the certificate lookup and the choice of certificate. */
@RunWith(RobolectricTestRunner.class)
public class LoginAuthorizationTest {

    /**
     * The eleven-digit NI shared by the certificates that should match. The fourteen-digit value
     * used in the tests marks a certificate that must not be listed.
     */
    private static final String NI = "12345678909";

    /**
     * Installed as the AsyncTask executor before each test, so background work runs only when
     * settle calls runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void registeredDevice() {
        Fresh.install();
        // The executor is set before any screen is built, so every task a screen starts is queued
        // here.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAtestadoAte(System.currentTimeMillis() + 60000);
    }

    /**
     * Saves a certificate with the given name and NI, expiring one day (86,400,000 ms) from now,
     * with the PIN-check flag off. The name is also used as its installation value.
     */
    private static void store(String name, String ni) {
        Certificate certificate = Certificate.create(name);
        certificate.ni = ni;
        certificate.installation = name;
        certificate.emailRecuperacao = "maria@example.com";
        certificate.checagemPinNecessaria = false;
        certificate.expiration = new Date(System.currentTimeMillis() + 86400000L);
        certificate.save();
    }

    private void settle() {
        // Runs three rounds of background work followed by the main looper, so work scheduled by
        // one round's results also finishes before the test checks anything.
        for (int i = 0; i < 3; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // Builds whichever activity class the intent names, by its class name, runs it through
        // setup, then settles so the tasks it started have completed.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    private static Intent next() {
        // Removes and returns the oldest activity start the application recorded, or null when
        // none is left. The tests use null to show nothing was opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // the request's values all sit under the hidden parameter name, so the link's one value is the token and the NI
    private Activity homeWithLink(String link) throws ClassNotFoundException {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), GeralActivity.class));
    }

    @Test
    public void aLinkFromTheBrowserLeadsToTheChoiceAmongTheCertificatesWithItsNi() throws Exception {
        store("Maria PF", NI);
        store("Maria 2", NI);
        store("Empresa", "12345678000199");

        Activity home = homeWithLink("lannotix://autorizar?=" + NI);
        // Home finishes after passing on a request taken from a link. In the third test it stays
        // open when the request arrives as an extra.
        assertTrue(home.isFinishing());
        Intent request = next();
        assertEquals(GetAuthorizationTokenActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(NI, ((OAuthRequest) request.getSerializableExtra("")).getTokenAuth());

        // the device's certificate list cannot be fetched here, so the stored certificates are used
        Activity lookup = start(request);
        assertTrue(lookup.isFinishing());
        Activity choice = start(next());
        assertTrue(choice instanceof SelCertForAuthActivity);
        RecyclerView list = choice.findViewById(R.id.grid_certificados);
        // Only the two certificates with NI are counted and the fourteen-digit one is left out.
        // The first card shows the first certificate saved.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Maria PF", ((TextView) list.getChildAt(0).findViewById(R.id.card_title)).getText().toString());
    }

    @Test
    public void withNoCertificateForTheNiTheChoiceSaysSoAndCloses() throws Exception {
        store("Empresa", "12345678000199");
        homeWithLink("lannotix://autorizar?=" + NI);
        start(next());
        Activity choice = start(next());

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.dialog_title);
        // the NI's type and its formatted value come from hidden strings, both empty here
        assertEquals(choice.getString(R.string.certificado_n_o_encontrado_m_scara_faltante, "", ""), title.getText().toString());
        dialog.findViewById(R.id.continue_button).performClick();
        // a request whose source is the (hidden) QR code source goes back to the caller by finishing
        assertTrue(choice.isFinishing());
        // Tapping continue starts no other screen, so this request ends with the choice screen
        // closing.
        assertNull(next());
    }

    @Test
    public void homeTakesTheRequestFromExtrasAndIgnoresALinkWithoutAToken() throws Exception {
        store("Maria PF", NI);
        Activity home = start(new Intent(Intent.ACTION_VIEW).putExtra("", NI)
                .setClass(RuntimeEnvironment.getApplication(), GeralActivity.class));
        // Home stays open here but still forwards the request, in contrast with the link case
        // above.
        assertFalse(home.isFinishing());
        Intent request = next();
        assertEquals(GetAuthorizationTokenActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(NI, ((OAuthRequest) request.getSerializableExtra("")).getNi());

        // A link with no query value: Home neither finishes nor starts anything.
        home = homeWithLink("lannotix://autorizar");
        assertFalse(home.isFinishing());
        assertNull(next());
    }

    @Test
    public void theScopeOfAnAuthenticationSessionIsShownAsOne() {
        // the browser request's details as the server answers them; the confirmation screen shows the scope's message
        AuthorizeBrowserJSON details = new Gson().fromJson("{\"escopo\":\"authentication_session\"}", AuthorizeBrowserJSON.class);
        // getScope gives the scope read from the escopo field, and its message is the text
        // compared here.
        assertEquals("Várias autenticações em sessão", details.getScope().getMessage());
    }
}
