package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.SignApi;
import app.api.ServiceFactory;
import app.detect.CacheResult;
import br.gov.tordetra.lannotix.Environment;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.AttachedSignInfo;
import br.gov.tordetra.lannotix.models.ProgressRequestBody;
import br.gov.tordetra.lannotix.models.StampSignData;
import br.gov.tordetra.lannotix.models.StampSignMetadata;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

import java.lang.ref.WeakReference;

/**
 * Signs a PDF on the server with the certificate PIN, with the visible stamp where the user placed it, and keeps the
 * signed copy in the cache (result data: a {@link CacheResult}).
 */
public class PinSignTask extends AsyncTask<AttachedSignInfo, String, ApiResult> {

    public interface PinSignListener {
        void onPinSignResult(ApiResult result);
        /** Progress: the message and the percentage. */
        void onPinSignProgress(String... args);
        void onSignAborted();
        /** Signing started; the user may cancel it now. */
        void onPinSignStarted();
    }

    private final WeakReference<PinSignListener> listenerRef;
    private final Context context;

    public PinSignTask(PinSignListener listener, Context context) {
        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
    }

    protected ApiResult signPdf(AttachedSignInfo... params) {
        AttachedSignInfo info = params[0];
        StampSignData stamp = info.getStampSignData();

        StampSignMetadata metadata = new StampSignMetadata();
        metadata.certificateId = info.getCertId();
        metadata.stampX = stamp.getStampData().offsetX;
        metadata.stampY = stamp.getStampData().offsetY;
        metadata.certificatePin = stamp.getPin();
        metadata.signPage = stamp.getPage();

        final String message = context.getString(R.string.signing_document);
        return upload(context, info, metadata, false,
                progress -> publishProgress(message, String.valueOf(progress)));
    }

    /** Sends the document and the stamp's metadata to be signed (with the PIN or the access token) and keeps the signed copy. */
    static ApiResult upload(Context context, AttachedSignInfo info, Object metadata, boolean withToken,
                            ProgressRequestBody.ProgressListener progress) {
        ApiResult apiResult = new ApiResult();
        try {
            RequestBody document = new ProgressRequestBody(info.getTempFile(), MediaType.parse("application/pdf"), progress);
            MultipartBody.Part file = MultipartBody.Part.createFormData("file", info.getNameFileToBeSigned(), document);
            RequestBody meta = RequestBody.create(new Gson().toJson(metadata), MediaType.parse("application/json"));

            SignApi service = new ServiceFactory(context).getSignApi();
            Long device = LannoTix.getDevice().getId();
            Response<ResponseBody> response = (withToken ? service.signPdfWithToken(device, file, meta)
                    : service.signPdf(device, file, meta)).execute();
            apiResult.setStatusCode(response.code());

            if (response.isSuccessful()) {
                CacheResult cached = info.getPdfDownloadUtils().save(context, response.body(), signedName(info));
                apiResult.setSuccess(cached.getFile() != null);
                apiResult.setData(cached);
            } else {
                apiResult.setSuccess(false);
                apiResult.setErrorBody(response.errorBody().string());
                apiResult.setData(new CacheResult(null, apiResult.getErrorMessage(context)));
            }
        } catch (Exception e) {
            apiResult.setSuccess(false);
            apiResult.setException(e);
        }

        return apiResult;
    }

    static String signedName(AttachedSignInfo info) {
        String name = info.getNameFileToBeSigned();
        int dot = name.lastIndexOf('.');
        return Environment.getDefaultSignedPDFName(dot > 0 ? name.substring(0, dot) : name);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PinSignListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPinSignStarted();
        }
    }

    @Override
    protected ApiResult doInBackground(AttachedSignInfo... params) {
        return signPdf(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        PinSignListener listener = listenerRef.get();
        if (listener != null && !isCancelled()) {
            listener.onPinSignProgress(values);
        }
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        PinSignListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPinSignResult(apiResult);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        PinSignListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSignAborted();
        }
    }
}
