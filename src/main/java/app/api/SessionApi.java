/*
 * Revokes a signing session on a device, authorized either by a PIN header or by an access-token
 * header. Retrofit rejects a null path value, so both ids must be set.
 */
package app.api;

import retrofit2.http.Path;

public interface SessionApi {
    @retrofit2.http.DELETE("dispositivos/{device}/sessao-assinatura/{sessionId}")
    retrofit2.Call<Void> revokeSession(
            @Path("device") Long device,
            @Path("sessionId") Long sessionId,
            @retrofit2.http.Header("x-pin") String pin
    );

    @retrofit2.http.DELETE("dispositivos/{device}/sessao-assinatura/{sessionId}/access-token")
    retrofit2.Call<Void> revokeSessionWithToken(
            @Path("device") Long device,
            @Path("sessionId") Long sessionId,
            @retrofit2.http.Header("x-access-token") String accessToken
    );
}
