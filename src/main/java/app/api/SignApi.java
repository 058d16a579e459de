package app.api;

import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import br.gov.tordetra.lannotix.models.SignData;
import br.gov.tordetra.lannotix.models.SignDataTokenCertificate;

/**
 * Sends data or a PDF to the server to be signed for a device, in a plain variant and an
 * access-token variant. The PDF calls send a multipart body and stream the response.
 */
public interface SignApi {
    @POST("dispositivos/{device}/assinar")
    retrofit2.Call<SignData> signData(
            @Path("device") Long device,
            @retrofit2.http.Body SignData data);

    @POST("dispositivos/{device}/assinar/pdf")
    @retrofit2.http.Multipart
    @Streaming
    retrofit2.Call<ResponseBody> signPdf(
            @Path("device") Long device,
            @Part MultipartBody.Part file,
            @Part("metadata") RequestBody metadata);

    @POST("dispositivos/{device}/assinar/access-token")
    retrofit2.Call<SignDataTokenCertificate> signDataWithToken(
            @Path("device") Long device,
            @retrofit2.http.Body SignDataTokenCertificate data);

    @POST("dispositivos/{device}/assinar/pdf/access-token")
    @retrofit2.http.Multipart
    @Streaming
    retrofit2.Call<ResponseBody> signPdfWithToken(
            @Path("device") Long device,
            @Part MultipartBody.Part file,
            @Part("metadata") RequestBody metadata);
}
