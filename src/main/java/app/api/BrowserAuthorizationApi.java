/*
 * Declares Retrofit calls that log a device in with an OTP, backed by either a PIN or an access
 * token, and then request, read or deny a browser authorization for that device.
 */
package app.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import br.gov.tordetra.lannotix.models.AuthorizeAppJSON;
import br.gov.tordetra.lannotix.models.AuthorizeBrowserJSON;
import br.gov.tordetra.lannotix.models.BrowserCredential;

import java.util.Map;

public interface BrowserAuthorizationApi {
    @POST("authorize/dispositivo/{device}/login-otp-access-token")
    Call<String> loginWithOtpToken(
            @Path("device") Long deviceId,
            @Body BrowserCredential.BrowserCredentialAccessToken browserCredential);

    @POST("authorize/dispositivo/{device}/login-otp-pin")
    Call<String> loginWithOtpPin(
            @Path("device") Long deviceId,
            @Body BrowserCredential.BrowserCredentialPin browserCredential);

    /**
     * FieldMap requires FormUrlEncoded. Each map entry becomes one form field, and Retrofit throws
     * if a key or value is null.
     */
    @FormUrlEncoded
    @POST("authorize/dispositivo/{device}/authorization")
    Call<AuthorizeAppJSON> requestAuthorization(
            @Path("device") Long deviceId,
            @retrofit2.http.FieldMap Map<String, String> fields);

    /**
     * The token is sent in the x-token-auth header. If the value is null, Retrofit leaves the
     * header out instead of sending it empty.
     */
    @GET(value = "authorize/dispositivo/{device}/authorization/info")
    Call<AuthorizeBrowserJSON> getAuthorizationInfo(@Header("x-token-auth") String token, @Path("device") Long deviceId);

    @POST(value = "authorize/dispositivo/{device}/authorization/deny")
    Call<Void> denyAuthorization(@Header("x-token-auth") String token, @Path("device") Long deviceId);
}
