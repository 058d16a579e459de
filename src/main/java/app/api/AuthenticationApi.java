/*
 * Declares Retrofit request methods for answering and updating third-party signature and
 * authentication requests, plus driver signature requests, all scoped to a device. Each method
 * returns an unexecuted Call, which sends nothing until the caller runs execute or enqueue, and
 * each Call can run only once. The assinatura and autenticacao routes mirror each other and differ
 * only in that path segment.
 */
package app.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import br.gov.tordetra.lannotix.models.Authentication;

public interface AuthenticationApi {

    // region Third part signature / authentication
    @POST("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}")
    Call<Void> submitSignaturePin(
            @Path("dispositivo_id") Long deviceId, @Path("autenticacao_id") Long authenticationId,
            @Body Authentication.AnswerThirdPartPin formData);

    /**
     * Uses the same URL as the PIN answer plus /access-token, so the server tells the two kinds of
     * answer apart by path rather than by body shape.
     */
    @POST("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}/access-token")
    Call<Void> submitSignatureAccessToken(@Path("dispositivo_id") Long deviceId, @Path("autenticacao_id") Long authenticationId, @Body Authentication.AnswerThirdPartAccessToken formData);

    @GET("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}")
    Call<Authentication> getSignatureAuthorization(@Path("dispositivo_id") Long deviceId, @Path("autenticacao_id") Long authenticationId);

    @POST("dispositivos/{dispositivo_id}/aplicativos/autenticacao/{autenticacao_id}")
    Call<Void> submitAuthPin(@Path("dispositivo_id") Long deviceId, @Path("autenticacao_id") Long authenticationId, @Body Authentication.AnswerThirdPartPin formData);

    @POST("dispositivos/{dispositivo_id}/aplicativos/autenticacao/{autenticacao_id}/access-token")
    Call<Void> submitAuthAccessToken(@Path("dispositivo_id") Long deviceId, @Path("autenticacao_id") Long authenticationId, @Body Authentication.AnswerThirdPartAccessToken formData);

    /**
     * A PUT on the same URL that takes the PIN POST, so the HTTP method alone separates an OTP
     * update from a PIN answer.
     */
    @PUT("dispositivos/{dispositivo_id}/aplicativos/autenticacao/{autenticacao_id}")
    Call<Void> updateAuthOtp(@Path("dispositivo_id") Long deviceId, @Path("autenticacao_id") Long authenticationId, @Body Authentication.OTP otp);

    @PUT("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}")
    Call<Void> updateSignatureOtp(@Path("dispositivo_id") Long deviceId, @Path("autenticacao_id") Long authenticationId, @Body Authentication.OTP otp);
    // endregion

    // region Driver
    @POST("dispositivos/{device}/drivers/assinatura/{auth}")
    Call<Void> submitDriverPin(@Path("device") Long deviceId, @Path("auth") Long authenticationId, @Body Authentication.AnswerPin answer);

    /**
     * Driver routes use the device and auth placeholders and the AnswerPin and AnswerAccessToken
     * bodies instead of the third-party types; this is the access-token twin of submitDriverPin.
     */
    @POST("dispositivos/{device}/drivers/assinatura/{auth}/access-token")
    Call<Void> submitDriverAccessToken(@Path("device") Long deviceId, @Path("auth") Long authenticationId, @Body Authentication.AnswerAccessToken answer);
    // endregion
}
