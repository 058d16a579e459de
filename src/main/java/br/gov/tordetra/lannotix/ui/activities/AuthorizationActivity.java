/*
 * Screen where the user answers a pending authorization request named by intent extras. It loads
 * the stored computer and certificate, shows their names and the application name, and puts an
 * AuthorizeActionFragment in the action container, passing either the certificate's encrypted PIN
 * or an abort marker. The fragment calls back onApprove, onDisapprove or onApproveFingerprint,
 * which record the answer and approval flag in fields and then call performSecureWSTask with the
 * same action string the broadcast receiver filters on. When that receiver gets an OK result,
 * authorize sends the recorded answer, plus the otp taken from the stored notification, through
 * AuthRequestTask. The receiver exists only between onResume and onPause, and each onResume
 * rechecks the notification and may finish the screen.
 */
package br.gov.tordetra.lannotix.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Authentication;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Computer;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.refreshers.Results;
import br.gov.tordetra.lannotix.ui.asynctasks.AuthRequestTask;
import br.gov.tordetra.lannotix.ui.asynctasks.TaskResult;
import br.gov.tordetra.lannotix.ui.fragments.AuthorizeActionFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationActivity extends BaseActivity implements AuthorizeActionFragment.Listener {

    /**
     * Rebuilt and registered on every onResume and unregistered in onPause, so results are only
     * received while the screen is in the foreground.
     */
    private BroadcastReceiver receiver = null;
    private String pin = null;
    /**
     * Carries the user's choice from the fragment callback across the asynchronous
     * performSecureWSTask step to the receiver, which passes it to authorize.
     */
    private boolean authorized = false;

    private TextView txCertificateName;
    private TextView txComputerName;
    private TextView txApplication;
    private EditText etPIN;

    private Button btnApprove;
    private Button btnDisapprove;
    private ProgressDialog progressDialog;
    private Certificate certificate;
    private Authentication authentication;
    /**
     * Either a PIN answer or an access-token answer, set by the callbacks and read by the receiver
     * on an OK result.
     */
    private Authentication.Answer answer;
    /**
     * Starts empty, is overwritten by checkHandledNotification with the notification's "otp" value
     * (null when that key is missing), and is copied into the request in authorize.
     */
    private String otp  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_login);
        // getExtras() is dereferenced directly, so this screen must be started with extras; only
        // the three ids are validated, the application name is just displayed.
        String idSolicity = this.getIntent().getExtras().getString("idSolicitacao");
        String certificateId = this.getIntent().getExtras().getString("idCertificado");
        String computerId = this.getIntent().getExtras().getString("idMaquina");
        String application = this.getIntent().getExtras().getString("nomeAplicativo");
        txCertificateName = (TextView) this.findViewById(R.id.txCertificateName);
        txComputerName = (TextView) this.findViewById(R.id.txComputerName);
        txApplication = (TextView) this.findViewById(R.id.txApplication);
        etPIN = (EditText) this.findViewById(R.id.etPIN);
        btnApprove = (Button) this.findViewById(R.id.btnApprove);
        btnDisapprove = (Button) this.findViewById(R.id.btnDisapprove);

        AuthorizeActionFragment authorizeActionFragment = new AuthorizeActionFragment();
        Bundle args = new Bundle();

        // All three ids must be present; otherwise the abort fragment is shown. Long.valueOf
        // throws NumberFormatException for an id that is not numeric.
        if ((idSolicity != null) && (certificateId != null) && (computerId != null)) {

            // obtem dados do computador e do certificado
            Computer computer = Computer.findById(Computer.class, Long.valueOf(computerId));
            certificate = Certificate.findById(Certificate.class, Long.valueOf(certificateId));

            // A missing computer or certificate record shows the abort fragment and returns before
            // authentication is created or any text is filled in.
            if ((computer == null) || (certificate == null)) {
                args.putString("AUTHORIZE_ABORTED", "AUTHORIZE_ABORTED");
                authorizeActionFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.containerAction, authorizeActionFragment).commit();
                Toast.makeText(this, getString(R.string.message_error_invalid_auth_ids, computerId.toString(), certificateId.toString()), Toast.LENGTH_LONG).show();
                return;
            }

            // authentication is created only on this path, and authorize later writes the answer
            // and otp into it.
            authentication = new Authentication();
            authentication.setId(Long.valueOf(idSolicity));

            txCertificateName.setText(certificate.name);
            txComputerName.setText(computer.name);
            txApplication.setText(application);

            // The fragment gets the encrypted PIN only when the certificate has an email; without
            // one it gets the same abort marker as the invalid-id cases. Each transaction is added
            // to the back stack.
            if (certificate.hasEmail()) {
                args.putString("ARGUMENT_PIN", certificate.encryptedPIN);
                authorizeActionFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.containerAction, authorizeActionFragment).commit();
            } else {
                args.putString("AUTHORIZE_ABORTED", "AUTHORIZE_ABORTED");
                authorizeActionFragment.setArguments(args);
                authorizeActionFragment.getArguments().getString("AUTHORIZE_ABORTED");
                getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.containerAction, authorizeActionFragment).commit();
                Toast.makeText(this, getString(R.string.message_email_no_defined), Toast.LENGTH_LONG).show();
            }

            // Runs after the fragment is placed, so the screen is already built when
            // CheckPinActivity is started; onApprove and onApproveFingerprint also refuse to
            // proceed while this flag holds.
            if(certificate.isPinCheckRequired()){
                Toast.makeText(this,getString(R.string.message_certificate_pin_check_required),Toast.LENGTH_LONG).show();
                showCheckPinPopup();
            }

        } else {
            args.putString("AUTHORIZE_ABORTED", "AUTHORIZE_ABORTED");
            authorizeActionFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.containerAction, authorizeActionFragment).commit();
            Toast.makeText(this, getString(R.string.message_error_unknown_auth, computerId, certificateId), Toast.LENGTH_LONG).show();
        }
    }

    private void showCheckPinPopup() {
        // The list size is checked over all certificates needing a PIN check, but the activity is
        // started for this screen's certificate id.
        List<Certificate> certificates = Certificate.listWithPinCheckRequired();

        if (certificates != null && certificates.size() > 0) {
            Intent intent = new Intent(this,CheckPinActivity.class);
            intent.putExtra("certificadoId", certificate.getId());
            startActivity(intent);
        }
    }

    // Sai da tela de autorização se a solicitação já foi tratada
    private void checkHandledNotification(){
        // Both LIKE patterns must match the stored JSON text: the bound parameter wraps the
        // request id, e.g. id 42 gives %"idSolicitacao":"42"%, and the notification type is fixed
        // in the SQL.
        String idSolicity = this.getIntent().getExtras().getString("idSolicitacao");
        List<Notification> notifications = Notification.findWithQuery(Notification.class, "SELECT * FROM notification WHERE message like ? and message like '%\"typeNotification\":\"assinatura_driver\"%'", "%\"idSolicitacao\":\""+idSolicity+"\"%");
        if (notifications !=null && notifications.size() > 0) {
            // Only the first matching notification is used for the otp.
            Notification n = notifications.get(0);
            JSONObject jsonObject = n.getJSONMessage();
            try{otp = jsonObject.getString("otp");}catch (JSONException je){otp = null;}
        }else{
            Toast.makeText(this, getString(R.string.SOLICITACAO_TRATADA), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Requires authentication from onCreate. The otp is written both into the answer and into a
     * separate Authentication.OTP object attached to the request.
     */
    private void authorize(final boolean authorized, Authentication.Answer answer) {
        authentication.answer = answer;
        authentication.answer.authorized = authorized;
        authentication.answer.otp = otp;
        Authentication.OTP oTp = new Authentication.OTP();
        oTp.otp = authentication.answer.otp;
        authentication.otp = oTp;
        final AuthorizationActivity currentActivity = this;
        new AuthRequestTask(this) {

            @Override
            protected void onPreExecute() {
                showAguarde(getString(R.string.message_authorization_send_response));
            }

            @Override
            protected void onPostExecute(final TaskResult<Boolean> result) {
                // Skips all UI work when the activity is already finishing by the time the task
                // completes.
                if ((currentActivity != null) && (!currentActivity.isFinishing())) {

                    currentActivity.showPrincipal();

                    // Success always closes the screen; on failure an approval leaves the screen
                    // open with the error shown, while a refusal closes it as well.
                    if (result.isSuccessful()) {
                        Toast.makeText(currentActivity, R.string.message_authorization_success_sent, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        currentActivity.showError(result);

                        if (authorized == false) {
                            // recusa não enviada: sai da tela
                            finish();
                        }
                    }
                }
            }
        }.execute(authentication);
    }

    /**
     * Unlike onApprove, the approval flag comes from the caller, so this path can carry either
     * approval or refusal with the token as the answer.
     */
    public void onApproveFingerprint(String authorizationToken, boolean authorized) {

        if(certificate.isPinCheckRequired()){
            Toast.makeText(this,getString(R.string.message_certificate_pin_check_required),Toast.LENGTH_LONG).show();
            return;
        }

        Authentication.AnswerAccessToken accessToken = new Authentication.AnswerAccessToken();
        accessToken.accessToken = authorizationToken;

        this.answer = accessToken;
        this.authorized = authorized;
        this.performSecureWSTask("AUTHORIZATION_ACTIVITY");
    }

    @Override
    public void onApprove(String pin) {

        if(certificate.isPinCheckRequired()){
            Toast.makeText(this,getString(R.string.message_certificate_pin_check_required),Toast.LENGTH_LONG).show();
            return;
        }
        authorized = true;
        Authentication.AnswerPin answerPin = new Authentication.AnswerPin();
        answerPin.certificatePin = pin;
        answer = answerPin;
        this.performSecureWSTask("AUTHORIZATION_ACTIVITY");
    }

    @Override
    public void onDisapprove(String pin) {
        authorized = false;
        Authentication.AnswerPin answerPin = new Authentication.AnswerPin();
        answerPin.certificatePin = pin;
        answer = answerPin;
        performSecureWSTask("AUTHORIZATION_ACTIVITY");
    }


    @Override
    protected void setUpBroadcastReceiver() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Results result = (Results) intent.getSerializableExtra("RESULT");
                switch (result) {
                    case UPDATE_VERSION:
                        showUpdate();
                        break;
                    case OK:
                        authorize(authorized, answer);
                        break;
                    default:
                        String error = context.getResources().getString(R.string.message_error_no_connection);
                        showError(error);
                }
            }
        };

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        // This action string is the one the callbacks pass to performSecureWSTask.
        bm.registerReceiver(receiver, new IntentFilter("AUTHORIZATION_ACTIVITY"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the checks means a result can be handled even if the following calls
        // start work; checkHandledNotification may still finish the screen right after.
        this.setUpBroadcastReceiver();

        // verificar se necessita obter atualização da versão
        this.checkNeedsUpdateLegacy();

        checkHandledNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        // Pairs with the registration in onResume; the field is replaced on the next onResume.
        bm.unregisterReceiver(this.receiver);
    }

}
