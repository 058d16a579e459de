package app.api;

import H8.d_2;

import K8.a_2;
import K8.e_2;
import K8.f_2;
import K8.i_2;
import K8.o;
import K8.s_2;

import br.gov.tordetra.lannotix.models.AuthorizeAppJSON;
import br.gov.tordetra.lannotix.models.AuthorizeBrowserJSON;
import br.gov.tordetra.lannotix.models.BrowserCredential;

import java.util.Map;

public interface BrowserAuthorizationApi {
    @o("authorize/dispositivo/{device}/login-otp-access-token")
    d_2<String> loginWithOtpToken(
            @s_2("device") Long deviceId,
            @a_2 BrowserCredential.BrowserCredentialAccessToken browserCredential);

    @o("authorize/dispositivo/{device}/login-otp-pin")
    d_2<String> loginWithOtpPin(
            @s_2("device") Long deviceId,
            @a_2 BrowserCredential.BrowserCredentialPin browserCredential);

    @e_2
    @o("authorize/dispositivo/{device}/authorization")
    d_2<AuthorizeAppJSON> requestAuthorization(
            @s_2("device") Long deviceId,
            @K8.d_2 Map<String, String> fields);

    @f_2(value = "authorize/dispositivo/{device}/authorization/info")
    d_2<AuthorizeBrowserJSON> getAuthorizationInfo(@i_2("x-token-auth") String token, @s_2("device") Long deviceId);

    @o(value = "authorize/dispositivo/{device}/authorization/deny")
    d_2<Void> denyAuthorization(@i_2("x-token-auth") String token, @s_2("device") Long deviceId);
}
