/*
 * Declares Retrofit calls for a device's certificates: pre-emission and emission, pre-installation
 * and installation against an order reference number, deletion, and listing signing sessions. It
 * also covers editing and verifying the recovery email, PIN checks, non-expiring access tokens and
 * facial biometric validation before install. Most methods fix Content-Type to application/json
 * through @Headers. fetchCertificatesByUrl is the only call without a fixed path.
 */
package app.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.PreEmissaoCertificado;
import br.gov.tordetra.lannotix.models.TokenCertificadoJSON;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.EditEmailDTO;
import br.gov.tordetra.lannotix.ws.dto.EmailVerificationCodeDTO;
import br.gov.tordetra.lannotix.ws.dto.IssuanceWithTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.MultipleFacialBiometricsDTO;
import br.gov.tordetra.lannotix.ws.dto.PreEmissaoDTO;
import br.gov.tordetra.lannotix.ws.dto.PreIssuanceAuthorizationDTO;
import br.gov.tordetra.lannotix.ws.dto.PreIssuanceWithTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.SessoesAssinaturaDTO;

import java.util.List;

public interface DeviceCertificateApi {
    @GET("dispositivos/{device}/certificados/{certificate}/sessoes-assinatura")
    @Headers("Content-Type: application/json")
    Call<List<SessoesAssinaturaDTO>> getSigningSessions(@Path("device") Long deviceId, @Path("certificate") Long certificateId);

    @POST("dispositivos/{device}/certificados")
    Call<Certificate> emitCertificate(@Path("device") Long deviceId, @Body Certificate.Emission emission);

    /**
     * installCertificate and preInstallCertificate share the device_id and reference_number
     * placeholders, and both ids must be non-null.
     */
    @Headers("Content-Type: application/json")
    @POST("dispositivos/{device_id}/pedido/{reference_number}/instalar-certificado")
    Call<Certificate> installCertificate(@Path("device_id") Long deviceId, @Path("reference_number") Long referenceNumber, @Body IssuanceWithTokenDTO issuance);

    /**
     * Authorization and x-app-error are supplied per call, and a null value omits that header. The
     * fixed Content-Type is always sent.
     */
    @Headers("Content-Type: application/json")
    @POST("dispositivos/{dispositivo_id}/certificados/pre-emissao")
    Call<PreEmissaoDTO> requestPreEmission(@Path("dispositivo_id") Long deviceId, @Body PreEmissaoCertificado emission, @Header("Authorization") String authorization, @Header("x-app-error") String error);

    @DELETE("dispositivos/{device}/certificados/{certificate}")
    Call<Void> deleteCertificate(@Path("device") Long deviceId, @Path("certificate") Long certificateId);

    @Headers("Content-Type: application/json")
    @POST("dispositivos/{device}/access-token-sem-expiracao")
    Call<AccessTokenDTO> requestNonExpiringToken(@Path("device") Long deviceId, @Body TokenCertificadoJSON request);

    @Headers("Content-Type: application/json")
    @POST("dispositivos/{device_id}/pedido/{reference_number}/pre-instalacao-certificado")
    Call<PreEmissaoDTO> preInstallCertificate(@Path("device_id") Long deviceId, @Path("reference_number") Long referenceNumber, @Body PreIssuanceWithTokenDTO preIssuance);

    @Headers("Content-Type: application/json")
    @PUT("dispositivos/{device}/certificados/{certificate}/enviar-email-recuperacao")
    Call<Void> sendRecoveryEmail(@Path("device") Long deviceId, @Path("certificate") Long certificateId);

    /**
     * The token and PIN variants of the recovery-email change differ only in the /access-token
     * suffix and the body type. Both return EditEmailResponseDTO.
     */
    @Headers("Content-Type: application/json")
    @POST("dispositivos/{device}/certificados/{certificate}/email-recuperacao/access-token")
    Call<EditEmailDTO.EditEmailResponseDTO> submitRecoveryEmailToken(@Path("device") Long deviceId, @Path("certificate") Long certificateId, @Body EditEmailDTO.EditEmailAccessTokenDTO editEmailAccessTokenDTO);

    @Headers("Content-Type: application/json")
    @POST("dispositivos/{device}/certificados/{certificate}/email-recuperacao")
    Call<EditEmailDTO.EditEmailResponseDTO> submitRecoveryEmailPin(@Path("device") Long deviceId, @Path("certificate") Long certificateId, @Body EditEmailDTO.EditEmailPinDTO editEmailPinDTO);

    @Headers("Content-Type: application/json")
    @PUT("dispositivos/{device}/certificados/{certificate}/email-recuperacao/verificar")
    Call<Void> verifyRecoveryEmail(@Path("device") Long deviceId, @Path("certificate") Long certificateId, @Body EmailVerificationCodeDTO request);

    /**
     * Posts the same TokenCertificadoJSON type that requestNonExpiringToken uses. The response
     * type is Void, so the caller sees the outcome only through the HTTP status.
     */
    @Headers("Content-Type: application/json")
    @POST("dispositivos/{device}/checagem-pin")
    Call<Void> checkPin(@Path("device") Long deviceId, @Body TokenCertificadoJSON request);

    /**
     * The body parameter comes first here, but Retrofit binds parameters by annotation, so their
     * order has no effect on the request.
     */
    @Headers("Content-Type: application/json")
    @POST("dispositivos/{device_id}/v2/pedido/{reference_number}/validar/biometria/instalacao")
    Call<PreIssuanceAuthorizationDTO> validateBiometricsForInstall(@Body MultipleFacialBiometricsDTO request, @Path("device_id") Long deviceId, @Path("reference_number") Long referenceNumber, @Header("x-app-error") String error);

    @GET
    Call<List<Certificate>> fetchCertificatesByUrl(@Url String url);
}
