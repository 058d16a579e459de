package br.gov.tordetra.lannotix.ui.activities.easyemission;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.EdgeToEdge;

import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import app.task.ApiResult;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ws.dto.PreEmissaoDTO;
import br.gov.tordetra.lannotix.ws.dto.PreIssuanceWithTokenDTO;

import java.lang.ref.WeakReference;

import retrofit2.Response;

import util.Logger;
import util.StringLookup;

/** Screen after the face check: fetches the certificate data and the term for the request, then opens the term to sign. */
public class AskSignTermActivity extends BaseLannoTixActivity {

    private String personName;
    private String jwt;
    private Long referenceNumber;
    private boolean installMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_sign_term);
        EdgeToEdge.enable(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            personName = extras.getString(StringLookup.get("", ""));
            jwt = extras.getString(StringLookup.get("", ""));
            referenceNumber = extras.getLong(StringLookup.get("", ""));
            installMode = extras.getBoolean(StringLookup.get("", ""));
        }

        Button continueButton = findViewById(R.id.bt_sign_term_continue);
        Button cancelButton = findViewById(R.id.bt_sign_term_cancel);
        continueButton.setOnClickListener(v -> new PreInstallTask(this).execute(new PreIssuanceWithTokenDTO(jwt, referenceNumber)));
        cancelButton.setOnClickListener(v -> openNextScreen());
    }

    private void openSignTerm(PreEmissaoDTO preEmission) {
        Intent intent = new Intent(this, SignTermActivity.class);
        intent.putExtra(StringLookup.get("", ""), jwt);
        intent.putExtra(StringLookup.get("", ""), personName);
        intent.putExtra(StringLookup.get("", ""), referenceNumber);
        intent.putExtra(StringLookup.get("", ""), preEmission.certificado);
        intent.putExtra(StringLookup.get("", ""), preEmission.termoDigital);
        intent.putExtra(StringLookup.get("", ""), installMode);
        startActivity(intent);
    }

    private void openNextScreen() {
        Intent intent;
        if (installMode) {
            intent = new Intent(this, AskInstallCertificateActivity.class);
        } else {
            intent = new Intent(this, GeralActivity.class);
            intent.putExtra(StringLookup.get("", ""), 1003);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void onPreInstallResult(ApiResult result) {
        dismissAll();
        if (result.isSuccess()) {
            openSignTerm((PreEmissaoDTO) result.getData());
        } else {
            showApiResult(result);
        }
    }

    /** POST dispositivos/{device_id}/pedido/{reference_number}/pre-instalacao-certificado: the certificate data and the term. */
    private static class PreInstallTask extends AsyncTask<PreIssuanceWithTokenDTO, Void, ApiResult> {

        private final WeakReference<AskSignTermActivity> activityRef;

        PreInstallTask(AskSignTermActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            AskSignTermActivity activity = activityRef.get();
            if (activity != null) {
                activity.showLoadingMessage(activity.getString(R.string.sign_term_loading));
            }
        }

        @Override
        protected ApiResult doInBackground(PreIssuanceWithTokenDTO... data) {
            ApiResult result = new ApiResult();
            PreIssuanceWithTokenDTO dto = data[0];
            try {
                DeviceCertificateApi service = new ServiceFactory(LannoTix.getContext()).getDeviceCertificateApi();
                Response<PreEmissaoDTO> response = service.preInstallCertificate(LannoTix.getDevice().getId(), dto.getReferenceNumber(), dto).execute();
                result.setCode(response.code());
                result.setSuccess(response.isSuccessful());
                if (response.isSuccessful()) {
                    result.setData(response.body());
                } else {
                    String body = response.errorBody().string();
                    Logger.logResponseError(dto.getReferenceNumber(), response.code(), response.raw().request(), body);
                    result.setErrorMessage(body);
                }
            } catch (Exception e) {
                result.setSuccess(false);
                result.setException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            AskSignTermActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPreInstallResult(result);
            }
        }
    }
}
