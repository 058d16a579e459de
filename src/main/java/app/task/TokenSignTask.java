package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.detect.CacheResult;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.AttachedSignInfo;
import br.gov.tordetra.lannotix.models.StampSignData;
import br.gov.tordetra.lannotix.models.StampSignWithTokenMetadata;

import java.lang.ref.WeakReference;

/**
 * Signs a PDF on the server with the certificate access token, with the visible stamp where the user placed it, and keeps
 * the signed copy in the cache (result data: a {@link CacheResult}).
 */
public class TokenSignTask extends AsyncTask<AttachedSignInfo, String, ApiResult> {

    public interface TokenSignListener {
        void onTokenSignResult(ApiResult result);
        /** Progress: the message and the percentage. */
        void onTokenSignProgress(String... args);
        void onTokenSignAborted();
        /** Signing started; the user may cancel it now. */
        void onTokenSignStarted();
    }

    private final WeakReference<TokenSignListener> listenerRef;
    private final Context context;

    public TokenSignTask(TokenSignListener listener, Context context) {
        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
    }

    protected ApiResult signPdf(AttachedSignInfo... params) {
        AttachedSignInfo info = params[0];
        StampSignData stamp = info.getStampSignData();

        StampSignWithTokenMetadata metadata = new StampSignWithTokenMetadata();
        metadata.certificateId = info.getCertId();
        metadata.stampX = stamp.getStampData().offsetX;
        metadata.stampY = stamp.getStampData().offsetY;
        metadata.accessToken = stamp.getAccessToken();
        metadata.signPage = stamp.getPage();

        final String message = context.getString(R.string.signing_document);
        return PinSignTask.upload(context, info, metadata, true,
                progress -> publishProgress(message, String.valueOf(progress)));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        TokenSignListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTokenSignStarted();
        }
    }

    @Override
    protected ApiResult doInBackground(AttachedSignInfo... params) {
        return signPdf(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        TokenSignListener listener = listenerRef.get();
        if (listener != null && !isCancelled()) {
            listener.onTokenSignProgress(values);
        }
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        TokenSignListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTokenSignResult(apiResult);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        TokenSignListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTokenSignAborted();
        }
    }
}
