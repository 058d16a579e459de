/*
 * Runs the main screen after launch. When no certificate is stored it sends the user to the
 * tutorial and finishes; otherwise it builds a menu fragment, adds a sign-document pane when the
 * layout has a masterContent container, and routes the launch by intent action, notification
 * extras or a screen id handled in onResume. Navigation goes through showFragment and the static
 * fragmentDepth counter, which the open methods raise and onBackPressed lowers, finishing the
 * activity at zero. Push setup is a chain: the Firebase token fetch stores the token,
 * checkLoginState may check the session, and PushRegistrationTask sends the token, with one retry.
 */
package br.gov.tordetra.lannotix.ui.activities;

import app.task.CertificateDeletionTask;
import app.task.PushRegistrationTask;
import app.task.ApiResult;

import app.certificate.CertificateDetailFragment;
import app.certificate.CertificateListFragment;
import app.certificate.ComputerEditFragment;
import app.certificate.ComputerListFragment;
import app.certificate.MenuFragment;
import app.certificate.NotificationListFragment;
import app.certificate.LannoTixFragment;

import app.certificate.ui.CertificateWizardFragment;
import app.certificate.ui2.SignDocumentFragment;

import app.detect.HookDetector;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Computer;
import br.gov.tordetra.lannotix.models.OAuthRequest;
import br.gov.tordetra.lannotix.ui.activities.authorization.GetAuthorizationTokenActivity;
import br.gov.tordetra.lannotix.ui.activities.easyemission.EnterPersonalDataActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orm.SugarRecord;

import androidx.core.graphics.Insets;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.notification.NotificationHandler;

import app.security.CertificateManager;

import prefs.Preferences;

import util.Logger;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

/**
 * Receives the callbacks of the computer, certificate, wizard and unlink fragments and turns each
 * one into a fragment change, a task or another activity.
 */
public class GeralActivity extends BaseLannoTixActivity implements ComputerListFragment.ComputerSelectListener, ComputerEditFragment.ResultListener, CertificateListFragment.CertificateListener, CertificateWizardFragment.WizardFinishListener,
        CertificateDetailFragment.CertificateUnlinkListener {

    /**
     * Read in onCreate and handleExtras, then removed from the intent once handled, so a later
     * onResume does not open the same screen again.
     */
    public static final String EXTRA_SCREEN_ID = util.StringLookup.a("", "");
    public static final String EXTRA_RESULT = util.StringLookup.a("", "");
    public static final String EXTRA_DETAIL = util.StringLookup.a("", "");
    public static final String EXTRA_OPTION = util.StringLookup.a("", "");
    public static final String EXTRA_ORIGIN = util.StringLookup.a("", "");
    /**
     * Static, so its value is shared by every instance and survives the activity. It counts
     * fragments pushed above the menu, and setupFragments and scheduleFinish reset it to zero.
     */
    public static int   fragmentDepth  = 0;

    private FragmentManager    fragmentManager;
    private String             action;
    /**
     * Set when the notification permission is granted, and consumed by the next onResume, which
     * then opens a screen instead of reading the extras.
     */
    private boolean            permissionGranted      = false;
    /**
     * Constant fields, so they can serve as case labels in onRequestPermissionsResult; each must
     * match the code passed to requestPermissions.
     */
    private final int          notificationRequestCode = 2;
    private final int          storageRequestCode     = 1;
    /**
     * True only when the inflated layout has a masterContent container.
     */
    private boolean            twoPane                = false;
    /**
     * Holds a parsed request until startAuthorizationActivity puts it in the intent and clears it.
     */
    private OAuthRequest       oauthRequest           = null;
    /**
     * Allows one retry of the session check and push registration per activity instance; it is
     * never set back to true.
     */
    private boolean            retryAllowed           = true;
    /**
     * Created in onStart only when the launch intent had an action, and released in onStop.
     */
    private HookDetector       hookDetector;
    // the push registration task holds its callback weakly: Home keeps it until the answer comes
    private PushRegistrationTask.PushRegistrationCallback pushCallback;

    // ─── Edge-to-edge / Window Insets ───────────────────────────────────────────

    /**
     * Assina mudanças de window insets via WindowInsetsCompat.
     * Chamado em setupWindow().
     */
    private void listenWindowInsets(Window window) {
        // On every insets dispatch the padding and background are recomputed for the fragment
        // shown at that moment.
        ViewCompat.setOnApplyWindowInsetsListener(
                window.getDecorView(),
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        applyInsets(insets, getCurrentFragment());
                        // The insets are returned unconsumed, so child views still receive them.
                        return insets;
                    }
                }
        );
    }

    /**
     * HookDetector callback for hook detection results.
     */
    private HookDetector.ResultListener createResultListener() {
        // Forwards the detector's result to onHookCheckResult.
        return (detected, message) -> {
            onHookCheckResult(detected, message);
        };
    }

    // ─── Window / Padding ───────────────────────────────────────────────────────

    private void applyInsets(WindowInsetsCompat insets, Fragment fragment) {
        // Only the menu gets bottom padding. With bars of top 48 and bottom 24, the menu gets (0,
        // 48, 0, 24) and every other fragment gets (0, 48, 0, 0).
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        FrameLayout content = findViewById(R.id.content);
        if (fragment instanceof MenuFragment) {
            content.setPadding(0, bars.top, 0, bars.bottom);
        } else {
            content.setPadding(0, bars.top, 0, 0);
        }
        setBackgroundFor(content, fragment);
    }

    private void setupWindow(Window window) {
        listenWindowInsets(window);
    }

    private void setupFragments() {
        // A two-pane layout is detected by the presence of the masterContent view.
        twoPane = findViewById(R.id.masterContent) != null;
        Window window = getWindow();
        // These flags let the window draw its own status bar background instead of a translucent
        // one.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setupWindow(window);
        // Resets the depth because the menu is the root of the stack.
        fragmentDepth = 0;
        fragmentManager = getSupportFragmentManager();
        Fragment mainFragment = new MenuFragment();
        // MenuFragment always lands in R.id.content, because showFragment excludes that class from
        // the masterContent branch.
        showFragment(mainFragment, twoPane);
        if (twoPane) {
            // In two-pane mode the second pane starts with the sign-document screen.
            showFragment(new SignDocumentFragment(), twoPane);
        }
    }

    // ─── Core Flows ─────────────────────────────────────────────────────────────

    private void redirectIfPinCheckRequired() {
        // If any certificate still needs its PIN checked, CheckPinActivity is opened on top.
        List<Certificate> pinsToCheck = Certificate.listWithPinCheckRequired();
        if (pinsToCheck != null && pinsToCheck.size() > 0) {
            startActivity(new Intent(this, CheckPinActivity.class));
        }
    }

    private void checkSessionAndRegisterPush() {
        // On success the token is marked as registered, so registerPushIfNeeded skips it on later
        // launches; a cancel or a failure goes to retryOrNotify.
        PushRegistrationTask.PushRegistrationCallback callback = new PushRegistrationTask.PushRegistrationCallback() {
            @Override
            public void onCancel() { retryOrNotify(); }
            @Override
            public void onStart() {}
            @Override
            public void onResult(ApiResult result) {
                if (result.isSuccess())
                    Preferences.getInstance(GeralActivity.this).setPushTokenRegistered(true);
                else
                    retryOrNotify();
            }
        };

        // Registration is attempted only when the session check reports it valid; an invalid
        // session counts as a failure for the retry logic.
        certService.checkSession(null, "", new CertificateManager.ValidationCallback() {
            @Override
            public void onResult(Boolean valid, String msg) {
                if (valid) {
                    registerPush(callback);
                } else {
                    retryOrNotify();
                }
            }
        });
    }

    private void scheduleFinish(final Bundle extras) {
        // The TimerTask runs on the Timer's thread after 200 ms, so the body hops to the UI thread
        // before setting the result and finishing.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bundle.getInt returns 0 when the key is missing, so that is the result
                        // code in that case.
                        int result = extras.getInt(util.StringLookup.a("", ""));
                        String msg = extras.getString(util.StringLookup.a("", ""));
                        String session = extras.getString(util.StringLookup.a("", ""));
                        String timeoutDate = extras.getString(util.StringLookup.a("", ""));
                        // Only the values that are present are copied into the result intent.
                        Intent intent = new Intent();
                        if (msg != null) intent.putExtra(util.StringLookup.a("", ""), msg);
                        if (session != null) intent.putExtra(util.StringLookup.a("", ""), session);
                        if (timeoutDate != null) intent.putExtra(util.StringLookup.a("", ""), timeoutDate);
                        setResult(result, intent);
                        Logger.log(util.StringLookup.a("", "") + msg + util.StringLookup.a("", ""));
                        // Reset before finishing, because the counter is static and would
                        // otherwise carry over to the next instance.
                        fragmentDepth = 0;
                        finish();
                    }
                });
            }
        }, 200);
    }

    private void registerPushIfNeeded() {
        // Nothing happens without a stored device record, or when the token is already registered.
        SugarRecord device = LannoTix.getDevice();
        if (device != null) {
            Logger.log(util.StringLookup.a("", "") + device.getId() + util.StringLookup.a("", ""));
            boolean pushTokenRegistered = Preferences.getInstance(this).isPushTokenRegistered();
            if (!pushTokenRegistered) {
                checkSessionAndRegisterPush();
            }
        }
    }

    private void checkLoginState() {
        // A registered install checks PINs and push state; otherwise the inherited
        // startLegacyUpdateIfNeeded runs.
        if (Preferences.getInstance(this).isRegistered()) {
            redirectIfPinCheckRequired();
            registerPushIfNeeded();
        } else {
            startLegacyUpdateIfNeeded();
        }
    }

    private void registerPush(PushRegistrationTask.PushRegistrationCallback callback) {
        // The field keeps the callback alive while the task runs, as the existing note on the
        // field explains.
        pushCallback = callback;
        PushRegistrationTask task = new PushRegistrationTask(callback);
        // Sends the push token as it is stored in Preferences at the moment this runs.
        task.execute(new String[]{Preferences.getInstance(this).getPushToken()});
    }

    private Fragment getCurrentFragment() {
        FragmentManager m = getSupportFragmentManager();
        List<Fragment> fragments = m.getFragments();
        Fragment currentFragment = null;
        if (fragments != null) {
            // Relies on the order of getFragments: the second entry in two-pane mode, the first
            // otherwise.
            currentFragment = twoPane ? fragments.get(1) : fragments.get(0);
        }
        return currentFragment;
    }

    private void handleNotification(Bundle extras) {
        Logger.log(util.StringLookup.a("", ""));
        NotificationHandler handler = new NotificationHandler();
        // Hands the whole extras bundle to NotificationHandler with the flag set to true.
        handler.handleBundleMessage(this, extras, true);
    }

    private void openSignDocument(Intent fromIntent) {
        Fragment fragment = new SignDocumentFragment();
        Bundle bundle = new Bundle();
        // Copies one parcelable from the intent into the fragment arguments.
        bundle.putParcelable(util.StringLookup.a("", ""), fromIntent.getParcelableExtra(util.StringLookup.a("", "")));
        fragment.setArguments(bundle);
        // Replaces the content without adding to the back stack and without changing
        // fragmentDepth.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void handleIntentAction(Intent fromIntent) {
        String action = fromIntent.getAction();
        if (action != null) {
            Logger.log(util.StringLookup.a("", "") + action);
            // One specific action opens the sign-document screen and skips the OAuth handling.
            if (util.StringLookup.a("", "").equals(action)) {
                openSignDocument(fromIntent);
                return;
            }

            Uri uri = fromIntent.getData();
            if (uri != null) {
                try {
                    Logger.log(util.StringLookup.a("", ""));
                    // A data URI is parsed into an OAuthRequest. After the authorization screen
                    // starts, this activity finishes; if the constructor throws, neither call runs
                    // and the menu stays.
                    oauthRequest = new OAuthRequest(uri);
                    startAuthorizationActivity();
                    finish();
                } catch (Exception e) {
                    // invalid OAuth request is ignored
                }
            } else if (fromIntent.hasExtra(util.StringLookup.a("", ""))) {
                // Without a URI, a marker extra lets the request be built from the extras. In this
                // branch the activity stays open after starting authorization.
                try {
                    Logger.log(util.StringLookup.a("", ""));
                    Bundle bundle = fromIntent.getExtras();
                    oauthRequest = new OAuthRequest(bundle);
                    startAuthorizationActivity();
                } catch (Exception e) {
                    // invalid OAuth request is ignored
                }
            }
        }
    }

    private void handleExtras() {
        // getExtras returns a copy, so the local bundle keeps the screen id after it is removed
        // from the intent, and scheduleFinish can still read its values.
        Bundle enviosActivity = getIntent().getExtras();
        Logger.log(util.StringLookup.a("", ""));
        if (enviosActivity != null && enviosActivity.containsKey(EXTRA_SCREEN_ID)) {
            int       screenId = enviosActivity.getInt(EXTRA_SCREEN_ID);
            Logger.log(util.StringLookup.a("", "") + screenId);
            getIntent().removeExtra(EXTRA_SCREEN_ID);
            // 1001 opens personal-data entry, 1002 the certificate wizard, 1003 a screen by name,
            // and 1004 finishes with a result after a delay; any other id is ignored.
            switch (screenId) {
                case 1001:
                    openPersonalDataScreen();
                    break;
                case 1002:
                    openCertificateWizard();
                    break;
                case 1003:
                    openScreen(util.StringLookup.a("", ""));
                    break;
                case 1004:
                    scheduleFinish(enviosActivity);
                    break;
            }
        }
    }

    private boolean hasCertificates() {
        // True when at least one Certificate row exists.
        return SugarRecord.count(Certificate.class) > 0L;
    }

    private void onHookCheckResult(boolean detected, String message) {
        // Dismisses the loading dialog shown in onStart before anything else.
        dismissAll();
        if (detected) {
            // On detection the only way out of the error is to close the activity.
            setRetryAction(this::finish);
            showError(util.StringLookup.a("", ""));
        } else {
            HookDetector hookDetector = this.hookDetector;
            if (hookDetector != null) {
                // With no detection the detector is stopped at once instead of waiting for onStop.
                hookDetector.stop();
            }
            dismissAll();
        }
    }

    private void openPersonalDataScreen() {
        Intent personalDataIntent = new Intent(this, EnterPersonalDataActivity.class);
        // Starts EnterPersonalDataActivity with the boolean extra set to false.
        personalDataIntent.putExtra(util.StringLookup.a("", ""), false);
        startActivity(personalDataIntent);
    }

    private void openCertificateWizard() {
        CertificateWizardFragment fragment = new CertificateWizardFragment();
        // The depth is raised before the fragment is pushed, matching the decrement on back.
        fragmentDepth++;
        showFragment(fragment, twoPane);
    }

    private void retryOrNotify() {
        // The first failure reruns the whole session check and registration; a second failure only
        // shows a toast. For example, cancel, then retry, then failure ends in the toast.
        if (retryAllowed) {
            retryAllowed = false;
            checkSessionAndRegisterPush();
        } else {
            Toast.makeText(this, getString(R.string.unregistered_device), Toast.LENGTH_SHORT).show();
        }
    }

    private void startAuthorizationActivity() {
        Intent authorizeActivityIntent = new Intent(this, GetAuthorizationTokenActivity.class);
        // The request is passed once and then cleared. When it is null, for example after an empty
        // clipboard, the authorization screen starts without it.
        if (oauthRequest != null) {
            authorizeActivityIntent.putExtra(util.StringLookup.a("", ""), oauthRequest);
            oauthRequest = null;
        }
        Logger.log(util.StringLookup.a("", ""));
        startActivity(authorizeActivityIntent);
    }

    private void registerPushToken() {
        // The token is fetched only while the activity is not finishing.
        if (!isFinishing()) {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.setAutoInitEnabled(true);
            final Activity activity = this;
            firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        Preferences.getInstance(activity).setPushToken(token);
                        // A freshly fetched token is marked as not yet registered, so the next
                        // registerPushIfNeeded sends it.
                        Preferences.getInstance(activity).setPushTokenRegistered(false);
                        Logger.log(util.StringLookup.a("", ""));
                    } else {
                        Throwable exception = task.getException();
                        // getMessage may return null, so both a missing exception and a null
                        // message become an empty string.
                        String errorMsg = (exception != null) ? exception.getMessage() : "";
                        if (errorMsg == null) errorMsg = "";
                        FirebaseCrashlytics.getInstance().recordException(new Exception(util.StringLookup.a("", "") + errorMsg));
                        Logger.log(util.StringLookup.a("", "") + errorMsg);
                    }
                }
            });
        } else {
            // The finishing case is also recorded to Crashlytics.
            String msg = util.StringLookup.a("", "");
            FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
            Logger.log(msg);
        }
    }

    private OAuthRequest readOAuthFromClipboard() {
        ClipboardManager clipboard = getSystemService(ClipboardManager.class);
        if (clipboard.hasPrimaryClip()) {
            try {
                ClipData pasteData = clipboard.getPrimaryClip();
                // Only the first clip item is read. If it has no text, toString throws
                // NullPointerException and null is returned.
                String oauthUrl = pasteData.getItemAt(0).getText().toString();
                if (!oauthUrl.isEmpty()) {
                    // The text is parsed with the boolean flag set to true; a parse failure throws
                    // IllegalArgumentException and null is returned.
                    OAuthRequest auth = new OAuthRequest(oauthUrl, true);
                    // The clipboard is overwritten with an empty clip after a successful parse, so
                    // the same request is not read twice.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                    return auth;
                }
                return null;
            } catch (NullPointerException | IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private void setBackgroundFor(FrameLayout content, Fragment fragment) {
        // The background depends only on the fragment's class; any fragment not listed gets the
        // main background.
        if ((fragment instanceof CertificateListFragment) || (fragment instanceof CertificateWizardFragment) || (fragment instanceof CertificateDetailFragment)) {
            content.setBackground(AppCompatResources.getDrawable(this, R.drawable.smart_cert_background));
        } else if ((fragment instanceof ComputerListFragment) || (fragment instanceof ComputerEditFragment)) {
            content.setBackground(AppCompatResources.getDrawable(this, R.drawable.register_pc_background));
        } else if (fragment instanceof NotificationListFragment) {
            content.setBackground(AppCompatResources.getDrawable(this, R.drawable.notifications_background));
        } else if (fragment instanceof SignDocumentFragment) {
            content.setBackground(AppCompatResources.getDrawable(this, R.drawable.sign_document_background));
        } else {
            content.setBackground(AppCompatResources.getDrawable(this, R.drawable.main_background));
        }
    }

    @Override
    public void onWizardFinished() {
        // Pops the platform fragment manager's stack, then raises the depth so the decrement in
        // onBackPressed leaves it unchanged. For example, depth 1 becomes 2 and then 1 again,
        // while super.onBackPressed pops the support back stack.
        getFragmentManager().popBackStack();
        fragmentDepth++;
        onBackPressed();
    }

    @Override
    public void onCertificateUnlinked(final Certificate certificate) {
        // onPreExecute shows a loading message, and onPostExecute hands the result to onValidated.
        CertificateDeletionTask task = new CertificateDeletionTask(this) {
            protected void onValidated(ApiResult result) {
                if (result.isSuccess()) {
                    // The local record is deleted only after the server call succeeds; on failure
                    // the result is shown and the record is kept.
                    SugarRecord.delete(certificate);
                    GeralActivity.this.dismissAll();
                } else {
                    GeralActivity.this.showApiResult(result);
                }
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                onValidated(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingMessage(GeralActivity.this.getString(R.string.validating_unlink));
            }
        };
        task.execute(new Certificate[]{certificate});
    }

    @Override
    public void onAddCertificate() {
        // Adding a certificate goes through the personal-data activity, not the wizard.
        openPersonalDataScreen();
    }

    @Override
    public void onComputerSelected(Computer computer) {
        Bundle args = new Bundle();
        // The computer is passed as a Serializable argument.
        args.putSerializable(util.StringLookup.a("", ""), computer);
        Fragment fragment = new ComputerEditFragment();
        fragment.setArguments(args);
        fragmentDepth++;
        showFragment(fragment, twoPane);
    }

    @Override
    public void openCertificate(Certificate certificate, int position) {
        Fragment fragment = new CertificateDetailFragment();
        Bundle bundle = new Bundle();
        // The detail screen receives the certificate id and its list position.
        bundle.putLong(util.StringLookup.a("", ""), certificate.getId());
        bundle.putInt(util.StringLookup.a("", ""), position);
        fragment.setArguments(bundle);
        fragmentDepth++;
        showFragment(fragment, twoPane);
    }

    @Override
    public void onBackPressed() {
        // At depth 0 the activity finishes; above 0 the depth drops by one. In both cases
        // super.onBackPressed then runs and pops the back stack.
        if (GeralActivity.fragmentDepth < 1) {
            finish();
        } else {
            GeralActivity.fragmentDepth--;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge is enabled before any content is set.
        EdgeToEdge.enable(this);
        boolean hasCertificates = this.hasCertificates();
        // With no certificates the tutorial starts in a new, cleared task and this activity
        // finishes, so the layout and fragments are never set up.
        if (!hasCertificates) {
            Intent tutorialActivityIntent = new Intent(this, TutorialActivity.class);
            tutorialActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(tutorialActivityIntent);
            finish();
        } else {
            setContentView(R.layout.activity_geral);

            // The fragments are set up before the intent is read, because the handlers place
            // fragments into the containers this creates.
            setupFragments();
            Intent fromIntent = getIntent();
            // Stored for onStart, where a non-null action starts the hook detector.
            action = fromIntent.getAction();
            if (action != null) {
                handleIntentAction(fromIntent);
                // A launch with an action skips the permission, push and login flows below.
                return;
            }

            Bundle extras = fromIntent.getExtras();
            // A notification key in the extras routes the launch to NotificationHandler.
            if (extras != null && extras.containsKey(util.StringLookup.a("", ""))) {
                handleNotification(extras);
            } else if (extras != null && extras.containsKey(EXTRA_SCREEN_ID)) {
                // the screen id is handled by handleExtras() in onResume
            } else {
                // A plain launch asks for notification permission, fetches the push token, checks
                // login state, and runs the inherited startReviewIfDue.
                Logger.log(util.StringLookup.a("", ""));
                this.requestNotificationPermission();
                this.registerPushToken();
                this.checkLoginState();
                this.startReviewIfDue();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back, so it follows the same depth rules.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // For storage, a grant does nothing further and a denial shows a toast.
            case storageRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, getString(R.string.storageFail), Toast.LENGTH_LONG).show();
                }
                break;
            case notificationRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant is only recorded here; onResume acts on it.
                    permissionGranted = true;
                } else {
                    Toast.makeText(this, util.StringLookup.a("", ""), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a notification grant, onResume opens one screen by a fixed name and clears the
        // flag; otherwise it handles any screen id in the extras.
        if (permissionGranted) {
            openScreen(util.StringLookup.a("", ""));
            permissionGranted = false;
        } else {
            handleExtras();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The hook check runs only for launches that carried an action.
        if (action != null) {
            showUncancellableLoading();
            this.hookDetector = new HookDetector(this.createResultListener());
            this.hookDetector.start(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.hookDetector != null) {
            this.hookDetector.stop();
            this.hookDetector = null;
        }
    }

    public void openScreen(String screenName) {
        // Two of the branches below refuse to continue when no certificate has a checked PIN.
        List<Certificate>  certificates = Certificate.listWithPinChecked();
        LannoTixFragment  fragment     = null;
        Window             window       = getWindow();
        // screen names are matched by hash first, then by equality
        switch (screenName.hashCode()) {
            case 1952399281:
                if (screenName.equals(util.StringLookup.a("", ""))) {
                    fragment = new CertificateListFragment();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(getResources().getColor(R.color.certs_screen_status_bar));
                }
                break;
            case 583381137:
                if (screenName.equals(util.StringLookup.a("", ""))) {
                    fragment = new ComputerListFragment();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(getResources().getColor(R.color.computerlist_status_bar));
                }
                break;
            case 1214885035:
                if (screenName.equals(util.StringLookup.a("", ""))) {
                    // Signing requires at least one certificate with a checked PIN; otherwise an
                    // error is shown and nothing is pushed.
                    if (certificates.size() == 0) {
                        showError(getString(R.string.notemittedcert));
                        return;
                    }
                    fragment = new SignDocumentFragment();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(getResources().getColor(R.color.sign_document_status_bar));
                }
                break;
            case -479812202:
                if (screenName.equals(util.StringLookup.a("", ""))) {
                    if (certificates.isEmpty()) {
                        showError(getString(R.string.notemittedcert));
                        return;
                    } else {
                        // This branch creates no fragment; it reads a request from the clipboard
                        // and goes straight to authorization.
                        oauthRequest = readOAuthFromClipboard();
                        startAuthorizationActivity();
                        return;
                    }
                }
                break;
            case 2097394458:
                if (screenName.equals(util.StringLookup.a("", ""))) {
                    fragment = new NotificationListFragment();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(getResources().getColor(R.color.notifications_status_bar));
                }
                break;
        }
        // The depth grows only when a fragment was created. An unmatched name passes null to
        // showFragment, which does nothing.
        if (fragment != null) fragmentDepth++;
        showFragment(fragment, twoPane);
    }

    public void showFragment(Fragment nextFragment, boolean newScreen) {
        if (nextFragment != null) {
            // The class name is the back-stack tag.
            String tag = nextFragment.getClass().getName();
            // In two-pane mode every fragment except the menu goes to masterContent; in
            // single-pane mode all of them go to content. Both are added to the back stack, and
            // the content commit tolerates a saved state.
            if (newScreen && !nextFragment.getClass().equals(MenuFragment.class)) {
                fragmentManager.beginTransaction().replace(R.id.masterContent, nextFragment).addToBackStack(tag).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.content, nextFragment).addToBackStack(tag).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResult(boolean isNew) {
        if (!isNew) { onBackPressed(); return; } // a cancelled edit goes back to the list below it
        // A new computer pushes a fresh list fragment and raises the depth.
        fragmentDepth++;
        showFragment(new ComputerListFragment(), twoPane);
    }

    public void requestNotificationPermission() {
        // Runs only on API 33 and above, and asks only when the check returns a negative value,
        // meaning denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, util.StringLookup.a("", "")) < 0) {
                ActivityCompat.requestPermissions(this, new String[]{util.StringLookup.a("", "")}, notificationRequestCode);
            }
        }
    }

    public void requestLegacyStoragePermission() {
        // Asks for storage permission only below API 31; the answer is handled by the storage case
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this, new String[]{util.StringLookup.a("", "")}, storageRequestCode);
        }
    }
}
