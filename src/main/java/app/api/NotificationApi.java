/*
 * Declares Retrofit GET calls for a device: one lists pending driver signature requests, and the
 * others fetch the status of given driver-signature, app-signature and authentication
 * notifications by id.
 */
package app.api;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import br.gov.tordetra.lannotix.models.NotificationStatus;
import br.gov.tordetra.lannotix.ws.dto.AuthDriverNotificationDTO;

import java.util.List;

public interface NotificationApi {
    @GET("dispositivos/{device}/drivers/solicitacoes-assinatura-pendentes")
    Call<List<AuthDriverNotificationDTO>> listPendingSignatureRequests(@Path("device") Long deviceId);

    /**
     * Retrofit repeats the query key once per list element, so ids [3, 7] become ?id=3&id=7. A
     * null list adds no query parameter.
     */
    @GET("dispositivos/{device}/drivers/assinatura")
    Call<List<NotificationStatus>> getDriverSignatureNotifications(@Path("device") Long deviceId, @Query("id") List<Long> ids);

    @GET("dispositivos/{device}/aplicativos/assinatura")
    Call<List<NotificationStatus>> getAppSignatureNotifications(@Path("device") Long deviceId, @Query("id") List<Long> ids);

    @GET("dispositivos/{device}/aplicativos/autenticacao")
    Call<List<NotificationStatus>> getAuthNotifications(@Path("device") Long deviceId, @Query("id") List<Long> ids);
}
