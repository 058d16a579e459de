package app.api;

import K8.s_2;

public interface SessionApi {
    @K8.b_2("dispositivos/{device}/sessao-assinatura/{sessionId}")
    H8.d_2<Void> validatePin(
            @s_2("device") Long device,
            @s_2("sessionId") Long sessionId,
            @K8.i_2("x-pin") String pin
    );

    @K8.b_2("dispositivos/{device}/sessao-assinatura/{sessionId}/access-token")
    H8.d_2<Void> requestAccessToken(
            @s_2("device") Long device,
            @s_2("sessionId") Long sessionId,
            @K8.i_2("x-access-token") String accessToken
    );
}
