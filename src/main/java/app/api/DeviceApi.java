/*
 * Declares Retrofit calls for a device's lifecycle: registering it with a certificate, renewing
 * its attestation, updating its legacy registration and push id, listing and unlinking installs
 * under a certificate, and reading the server time.
 */
package app.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import br.gov.tordetra.lannotix.models.Install;
import br.gov.tordetra.lannotix.ws.dto.AgoraDTO;
import br.gov.tordetra.lannotix.ws.dto.AtestadoAteDTO;
import br.gov.tordetra.lannotix.ws.dto.AttestationDTO;
import br.gov.tordetra.lannotix.ws.dto.CadastroDispositivoComCertificadoDTO;
import br.gov.tordetra.lannotix.ws.dto.CadastroLegadoDTO;
import br.gov.tordetra.lannotix.ws.dto.EmissaoComDispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.PushIdDTO;

import java.util.List;

public interface DeviceApi {
    @GET("dispositivos/{device}/certificados/{certificate}/dispositivos")
    Call<List<Install>> listDeviceInstalls(@Path("device") Long deviceId, @Path("certificate") Long certificateId);

    /**
     * deviceId names the calling device and deviceToUnlinkId names the one being removed from the
     * certificate. The PIN goes in the X-PIN header, while the /access-token variant below sends
     * an access token in x-access-token instead.
     */
    @DELETE("dispositivos/{id}/certificados/{certificate}/dispositivos/{deviceUnlink}")
    Call<Void> unlinkDevice(
            @Path("id") Long deviceId,
            @Path("certificate") Long certificateId,
            @Path("deviceUnlink") Long deviceToUnlinkId,
            @Header("X-PIN") String pin);

    @DELETE("dispositivos/{id}/certificados/{certificate}/dispositivos/{deviceUnlink}/access-token")
    Call<Void> unlinkDeviceWithToken(
            @Path("id") Long deviceId,
            @Path("certificate") Long certificateId,
            @Path("deviceUnlink") Long deviceToUnlinkId,
            @Header("x-access-token") String accessToken);

    @PUT("dispositivos/{device}/atualizar-push-id")
    Call<Void> updatePushId(@Path("device") Long deviceId, @Body PushIdDTO pushId);

    /**
     * x-app-error carries a caller-supplied string. Passing null makes Retrofit drop the header
     * entirely.
     */
    @PUT("dispositivos/{idDispositivo}/renovar-atestado")
    Call<AtestadoAteDTO> renewAttestation(@Path("idDispositivo") Long deviceId, @Body AttestationDTO attestation, @Header("x-app-error") String error);

    @POST("dispositivos/cadastrar")
    Call<CadastroDispositivoComCertificadoDTO> registerDeviceWithCertificate(@Body EmissaoComDispositivoDTO registration, @Header("x-app-error") String error);

    @PUT("dispositivos/{idDispositivo}/atualizar-cadastro-legado")
    Call<AtestadoAteDTO> updateLegacyRegistration(@Path("idDispositivo") Long deviceId, @Body CadastroLegadoDTO cadastroLegadoDTO);

    /**
     * Takes no parameters and no device id, so it can be called independently of any registered
     * device.
     */
    @GET("dispositivos/timestamp/agora")
    Call<AgoraDTO> getAgora();
}
