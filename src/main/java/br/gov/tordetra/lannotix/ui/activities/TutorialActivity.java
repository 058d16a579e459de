/*
 * Runs certificate setup as a six-page ViewPager: info (0), emission (1), PIN (2), recovery
 * options (3), recovery pager (4), computer edit (5). Fragments report back through the listener
 * interfaces this activity implements, and those callbacks move the pager, while an
 * OnPageChangeListener sends the user back when the emission or its PIN is missing. The emission
 * from onCertificateReady and the certificate from saveCertificate or an intent extra are the
 * state later steps read. onCreate also starts push-token registration, and onComputersChanged
 * ends the flow by opening GeralActivity in a fresh task.
 */
package br.gov.tordetra.lannotix.ui.activities;

import app.certificate.ui.CertificateEmissionFragment;
import app.certificate.ui.CertificatePinFragment;
import app.certificate.ui.ComputerEditFragment;
import app.certificate.ui.InfoFragment;
import app.certificate.ui.PermissionRequestCodes;
import app.dialog.DialogManager;
import app.recovery.ui.RecoveryOptionsFragment;
import app.recovery.ui.RecoveryPagerFragment;
import app.task.ApiResult;
import app.task.TokenRequestTask;

import errors.ErrorHandler;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.TermoDigital;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.Logger;
import util.StringLookup;

import prefs.Preferences;

import app.security.CertKeyManager;
import app.security.Encryptor;

import animation.PageTransformer;

public class TutorialActivity extends BaseLannoTixActivity implements InfoFragment.ContinueListener, CertificateEmissionFragment.EmissionListener, CertificatePinFragment.EmissionHost,
        ComputerEditFragment.ComputerListener, RecoveryOptionsFragment.RecoveryOptionsListener, RecoveryPagerFragment.RecoveryPagerListener {

    /**
     * Intent extra key read in onResume; value 1 jumps to the emission page, and 3 loads a
     * certificate extra and opens the email step.
     */
    public static final String EXTRA_TUTORIAL_STEP = StringLookup.lookup("", "");

    private ViewPager viewPager;
    /**
     * Only used to restore the page from the saved bundle in onCreate; it is not updated as pages
     * change.
     */
    private int currentStep = 0;
    private PagerAdapter pagerAdapter;

    /**
     * Both listeners are set to this activity in onCreate before the adapter is built, because the
     * adapter constructor passes them to the recovery fragments' newInstance factories.
     */
    private RecoveryOptionsFragment.RecoveryOptionsListener recoveryOptionsListener;
    private RecoveryPagerFragment.RecoveryPagerListener recoveryPagerListener;

    /**
     * Null until onCertificateReady or a restored bundle sets it; the page guards and
     * saveCertificate read it.
     */
    private Certificate.Emission emission;
    /**
     * Set by a fragment through setFingerprintEnabled and read in saveCertificate to choose the
     * token path.
     */
    private boolean fingerprintEnabled;
    private Certificate certificate;
    /**
     * A DialogManager separate from the base class's helper, rebuilt on each saveCertificate call
     * for the token request's loading and result dialogs.
     */
    private DialogManager dialogManager;

    private void registerPushToken() {
        // A token is fetched only when the activity is not finishing and none is stored yet; a
        // finishing activity instead reports a message to Crashlytics and the log.
        if (!isFinishing()) {
            if (Preferences.getInstance(this).getPushToken().isEmpty()) {

                FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                firebaseMessaging.setAutoInitEnabled(true);
                // Captured because inside the anonymous listener this refers to the listener,
                // while Preferences needs the activity.
                BaseLannoTixActivity activity = this;
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            // The message falls back to empty when the task has no exception or
                            // the exception has no message, so the report never contains null.
                            String errorMessage = "";
                            Throwable e = task.getException();
                            if (e != null) {
                                String msg = e.getMessage();
                                if (msg != null) errorMessage = msg;
                            }
                            FirebaseCrashlytics.getInstance().recordException(new Exception(StringLookup.lookup("", "") + errorMessage));
                            Logger.log(StringLookup.lookup("", "") + errorMessage);
                            return;
                        }
                        String token = task.getResult();

                        // The new token is stored with its registered flag cleared, marking it as
                        // not yet sent.
                        Preferences.getInstance(activity).setPushToken(token);
                        Preferences.getInstance(activity).setPushTokenRegistered(false);

                        Logger.log(StringLookup.lookup("", "") + token);
                    }
                });
            }
            // Returns early so the finishing report below runs only when isFinishing() is true.
            return;
        }

        final String message = StringLookup.lookup("", "");

        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
        Logger.log(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recoveryOptionsListener = this;
        recoveryPagerListener = this;

        setContentView(R.layout.activity_tutorial_contents);
        EdgeToEdge.enable(this);

        viewPager = findViewById(R.id.pager);
        viewPager.setPageTransformer(true, new PageTransformer());

        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The guards catch a user who swipes ahead: page 2 needs an emission, and page 5
                // also needs a non-empty PIN. For example, reaching page 5 with an emission whose
                // pin is empty sends the pager to page 2.
                if (position == 2) {
                    if (emission == null)
                        viewPager.setCurrentItem(1, true);
                }

                if (position == 5) {
                    if (emission == null) {
                        viewPager.setCurrentItem(1, true);
                    } else if (emission.pin.length() == 0)
                        viewPager.setCurrentItem(2, true);
                }
            }
        });

        // emission is restored before setCurrentItem, so the page guard registered above sees it
        // and lets a restored page 2 or 5 stand.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt(StringLookup.lookup("", ""));
            emission = (Certificate.Emission) savedInstanceState.getSerializable(StringLookup.lookup("", ""));

            viewPager.setCurrentItem(currentStep);
        }
        // Runs on every creation, including recreation, but the stored-token check means nothing
        // is fetched once a token exists.
        registerPushToken();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted storage request reaches the PDF save and open; a denial, an empty result
        // or any other request code falls through to the error message.
        if (requestCode == PermissionRequestCodes.STORAGE_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // Every attached CertificatePinFragment gets the calls, since the loop does not
                // stop after the first.
                for (Fragment f : fragments) {
                    if (f instanceof CertificatePinFragment) {
                        CertificatePinFragment frag = (CertificatePinFragment) f;
                        frag.savePdf();
                        frag.openPdf();
                    }
                }
                return;
            }
        }
        ErrorHandler.show(this, StringLookup.lookup("", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(EXTRA_TUTORIAL_STEP)) {
                int step = extras.getInt(EXTRA_TUTORIAL_STEP);
                // getExtras() returns a copy, so the step is consumed on the intent itself
                getIntent().removeExtra(EXTRA_TUTORIAL_STEP);
                // Step values other than 1 and 3 are removed from the intent and otherwise
                // ignored.
                switch (step) {
                    case 1:
                        onContinue();
                        break;
                    case 3:
                        certificate = (Certificate) extras.getSerializable(StringLookup.lookup("", ""));
                        showEmailStep();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the live pager position rather than currentStep, which is not updated after
        // creation.
        savedInstanceState.putInt(StringLookup.lookup("", ""), viewPager.getCurrentItem());
        savedInstanceState.putSerializable(StringLookup.lookup("", ""), emission);
    }

    /**
     * Page 5 is the computer edit step, the last page.
     */
    @Override
    public void onFlowFinished() {
        viewPager.setCurrentItem(5, true);
    }

    /**
     * Holds the six pages in a fixed order whose indexes match the numbers passed to
     * setCurrentItem throughout this activity. FragmentPagerAdapter calls getItem only when no
     * fragment for a position is already attached, so after recreation the fragments shown may not
     * be the ones in this list. The callbacks below look up live fragments through the
     * FragmentManager instead.
     */
    private class TutorialPagerAdapter extends FragmentPagerAdapter {
        private List fragments;

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList();
            fragments.add(new InfoFragment());
            fragments.add(new CertificateEmissionFragment());
            fragments.add(new CertificatePinFragment());

            fragments.add(RecoveryOptionsFragment.newInstance(recoveryOptionsListener));
            fragments.add(RecoveryPagerFragment.newInstance(recoveryPagerListener));
            fragments.add(new ComputerEditFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
    }

    @Override
    public void onCertificateReady(Certificate.Emission emission, CertificadoMobileDTO recoveryInfo, TermoDigital termoDigital) {
        // Stored before the pager moves, so the page-2 guard sees a non-null emission.
        this.emission = emission;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Only the first CertificatePinFragment found is updated, and the pager moves only then;
        // with none attached, the emission is kept but the page stays.
        for (Fragment f : fragments) {
            if (f instanceof CertificatePinFragment) {
                CertificatePinFragment frag = (CertificatePinFragment) f;
                frag.showEmission(emission);
                frag.setRecoveryInfo(recoveryInfo);
                // The term section is shown only when a TermoDigital was supplied.
                frag.setTermSectionVisible(termoDigital != null);
                frag.setTermoDigital(termoDigital);
                viewPager.setCurrentItem(2, true);
                break;
            }
        }
    }

    @Override
    public void onNoEmission() {
    }

    @Override
    public void onEmailVerified() {
        viewPager.setCurrentItem(5, true);
    }

    @Override
    public Certificate.Emission getEmission() {
        return this.emission;
    }

    @Override
    public void onComputersChanged() {
        Intent intent = new Intent(this, GeralActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so back does
        // not return to the tutorial.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    @Override
    public void onPinOptionChosen() {
        viewPager.setCurrentItem(5, true);
    }

    @Override
    public void cancel() {
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onContinue() {
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onEmailOptionChosen() {
        viewPager.setCurrentItem(4, true);
    }

    /**
     * Reads certificate, so saveCertificate or the step-3 intent extra must have set it first.
     */
    @Override
    public long getCertificateId() {
        return certificate.getId();
    }

    @Override
    public void saveCertificate(final Certificate certificate) {
        dialogManager = new DialogManager(this);

        // Stored before the branch because the token callback and showEmailStep both read the
        // field.
        this.certificate = certificate;
        if (fingerprintEnabled) {
            // With fingerprint enabled, an access token is requested. The map carries the PIN
            // encrypted with the certificate's charade, the plain PIN and the installation, read
            // from emission and certificate, so emission must be non-null here.
            final CertKeyManager keyManager = new CertKeyManager(this);
            final Encryptor encryptor = new Encryptor();
            final String charade = keyManager.readCharade(certificate);
            // The map sits in a one-element array because execute takes its parameters as varargs.
            final HashMap[] params = {new HashMap()};
            params[0].put(StringLookup.lookup("", ""), encryptor.encrypt(emission.pin, charade));
            params[0].put(StringLookup.lookup("", ""), emission.pin);
            params[0].put(StringLookup.lookup("", ""), certificate.installation);
            final Preferences prefs = Preferences.getInstance(this);
            new TokenRequestTask(this) {

                protected void onResult(ApiResult result) {
                    // On success the access token is encrypted for the installation and stored in
                    // Preferences under it, and the certificate is saved with its fingerprint flag
                    // set. On failure the API result is shown instead. Either way the flow moves
                    // on to the email step.
                    if (result.isSuccess()) {
                        AccessTokenDTO tkn = (AccessTokenDTO) result.getData();
                        String encryptedToken = keyManager.encryptForCertificate(TutorialActivity.this.certificate.installation, tkn.accessToken);
                        prefs.setEncryptedToken(TutorialActivity.this.certificate.installation, encryptedToken);
                        TutorialActivity.this.certificate.fingerprint = true;
                        TutorialActivity.this.certificate.save();
                        dialogManager.dismissAll();
                    } else {
                        dialogManager.showApiResult(result);
                    }
                    showEmailStep();
                }

                @Override
                protected void onPostExecute(ApiResult result) {
                    onResult(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The loading dialog opens before the request starts and is dismissed in
                    // onResult on success.
                    dialogManager.showLoadingMessage(getString(R.string.msg_saving_fingerprint_auth));
                }

            }.execute(params);
        } else {
            // Without fingerprint, the certificate is saved at once and the email step opens
            // synchronously.
            certificate.save();
            showEmailStep();
        }

    }

    public void showEmailStep() {
        // Does nothing while no certificate is set. Otherwise it hands the recovery email to the
        // first attached RecoveryOptionsFragment and moves to page 3, staying put if none is
        // attached.
        if (certificate != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f instanceof RecoveryOptionsFragment) {
                    RecoveryOptionsFragment frag = (RecoveryOptionsFragment) f;
                    frag.setEmail(certificate.emailRecuperacao);
                    viewPager.setCurrentItem(3, true);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish() runs even when a registered back callback consumed the event inside
        // super.onBackPressed, so back closes the tutorial rather than stepping through pages.
        super.onBackPressed();
        finish();
    }
}
