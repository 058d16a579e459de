/*
 * Declares Retrofit calls for registration: sending an OTP by SMS or email, validating it,
 * creating certificate requests from personal data, and registering the device with a credential
 * against a request reference number. Every request is marked as JSON through @Headers.
 */
package app.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import br.gov.tordetra.lannotix.ws.dto.CertificateRequestsDTO;
import br.gov.tordetra.lannotix.ws.dto.CredencialComDispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.PersonalDataDTO;
import br.gov.tordetra.lannotix.ws.dto.ResgistrationWithTokenResponseDTO;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpResponseDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpResponseDTO;

public interface RegistrationApi {

    @Headers("Content-Type: application/json")
    @POST("dispositivos/sms/otp/enviar")
    Call<SendAuthOtpResponseDTO> sendSmsOtp(@Body SendAuthOtpRequestDTO request);

    @Headers("Content-Type: application/json")
    @POST("dispositivos/otp/validar")
    Call<ValidateOtpResponseDTO> validateOtp(@Body ValidateOtpRequestDTO request);

    @Headers("Content-Type: application/json")
    @POST("dispositivos/pedidos")
    Call<CertificateRequestsDTO> createRequests(@Body PersonalDataDTO personalData);

    /**
     * The only method here with a path variable and a per-call header. referenceNumber must be
     * non-null, and x-app-error is omitted when null.
     */
    @Headers("Content-Type: application/json")
    @POST("dispositivos/cadastrar-com-credencial-pedido/pedido/{reference_number}")
    Call<ResgistrationWithTokenResponseDTO> registerWithCredential(@Body CredencialComDispositivoDTO credential, @Path("reference_number") Long referenceNumber, @Header("x-app-error") String error);

    /**
     * Uses the same request and response types as sendSmsOtp, so the delivery channel is chosen
     * only by the URL.
     */
    @Headers("Content-Type: application/json")
    @POST("dispositivos/email/otp/enviar")
    Call<SendAuthOtpResponseDTO> sendEmailOtp(@Body SendAuthOtpRequestDTO request);
}
