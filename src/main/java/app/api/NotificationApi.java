package app.api;

import H8.d_2;

import K8.f_2;
import K8.s_2;
import K8.t_2;

import br.gov.tordetra.lannotix.models.NotificationStatus;
import br.gov.tordetra.lannotix.ws.dto.AuthDriverNotificationDTO;

import java.util.List;

public interface NotificationApi {
    @f_2("dispositivos/{device}/drivers/solicitacoes-assinatura-pendentes")
    d_2<List<AuthDriverNotificationDTO>> listPendingSignatureRequests(@s_2("device") Long deviceId);

    @f_2("dispositivos/{device}/drivers/assinatura")
    d_2<List<NotificationStatus>> getDriverSignatureNotifications(@s_2("device") Long deviceId, @t_2("id") List<Long> ids);

    @f_2("dispositivos/{device}/aplicativos/assinatura")
    d_2<List<NotificationStatus>> getAppSignatureNotifications(@s_2("device") Long deviceId, @t_2("id") List<Long> ids);

    @f_2("dispositivos/{device}/aplicativos/autenticacao")
    d_2<List<NotificationStatus>> getAuthNotifications(@s_2("device") Long deviceId, @t_2("id") List<Long> ids);
}
