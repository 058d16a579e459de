package app.api;

import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import N6.C_2;
import N6.E_2;
import N6.y_2;

import br.gov.tordetra.lannotix.models.SignData;
import br.gov.tordetra.lannotix.models.SignDataTokenCertificate;

public interface SignApi {
    @POST("dispositivos/{device}/assinar")
    retrofit2.Call<SignData> signData(
            @Path("device") Long device,
            @retrofit2.http.Body SignData data);

    @POST("dispositivos/{device}/assinar/pdf")
    @retrofit2.http.Multipart
    @Streaming
    retrofit2.Call<E_2> signPdf(
            @Path("device") Long device,
            @Part y_2.c_2 file,
            @Part("metadata") C_2 metadata);

    @POST("dispositivos/{device}/assinar/access-token")
    retrofit2.Call<SignDataTokenCertificate> signDataWithToken(
            @Path("device") Long device,
            @retrofit2.http.Body SignDataTokenCertificate data);

    @POST("dispositivos/{device}/assinar/pdf/access-token")
    @retrofit2.http.Multipart
    @Streaming
    retrofit2.Call<E_2> signPdfWithToken(
            @Path("device") Long device,
            @Part y_2.c_2 file,
            @Part("metadata") C_2 metadata);
}
