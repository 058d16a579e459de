package app.api;

import H8.d_2;

import K8.a_2;
import K8.f_2;
import K8.o;
import K8.p_2;
import K8.s_2;

import br.gov.tordetra.lannotix.models.Authentication;

public interface AuthenticationApi {

    // region Third part signature / authentication
    @o("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}")
    d_2<Void> submitSignaturePin(
            @s_2("dispositivo_id") Long deviceId, @s_2("autenticacao_id") Long authenticationId,
            @a_2 Authentication.AnswerThirdPartPin formData);

    @o("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}/access-token")
    d_2<Void> submitSignatureAccessToken(@s_2("dispositivo_id") Long deviceId, @s_2("autenticacao_id") Long authenticationId, @a_2 Authentication.AnswerThirdPartAccessToken formData);

    @f_2("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}")
    d_2<Authentication> getSignatureAuthorization(@s_2("dispositivo_id") Long deviceId, @s_2("autenticacao_id") Long authenticationId);

    @o("dispositivos/{dispositivo_id}/aplicativos/autenticacao/{autenticacao_id}")
    d_2<Void> submitAuthPin(@s_2("dispositivo_id") Long deviceId, @s_2("autenticacao_id") Long authenticationId, @a_2 Authentication.AnswerThirdPartPin formData);

    @o("dispositivos/{dispositivo_id}/aplicativos/autenticacao/{autenticacao_id}/access-token")
    d_2<Void> submitAuthAccessToken(@s_2("dispositivo_id") Long deviceId, @s_2("autenticacao_id") Long authenticationId, @a_2 Authentication.AnswerThirdPartAccessToken formData);

    @p_2("dispositivos/{dispositivo_id}/aplicativos/autenticacao/{autenticacao_id}")
    d_2<Void> updateAuthOtp(@s_2("dispositivo_id") Long deviceId, @s_2("autenticacao_id") Long authenticationId, @a_2 Authentication.OTP otp);

    @p_2("dispositivos/{dispositivo_id}/aplicativos/assinatura/{autenticacao_id}")
    d_2<Void> updateSignatureOtp(@s_2("dispositivo_id") Long deviceId, @s_2("autenticacao_id") Long authenticationId, @a_2 Authentication.OTP otp);
    // endregion

    // region Driver
    @o("dispositivos/{device}/drivers/assinatura/{auth}")
    d_2<Void> submitDriverPin(@s_2("device") Long deviceId, @s_2("auth") Long authenticationId, @a_2 Authentication.AnswerPin postPin);

    @o("dispositivos/{device}/drivers/assinatura/{auth}/access-token")
    d_2<Void> submitDriverAccessToken(@s_2("device") Long deviceId, @s_2("auth") Long authenticationId, @a_2 Authentication.AnswerAccessToken postPin);
    // endregion
}
