package app.api;

import H8.d_2;

import K8.a_2;
import K8.i_2;
import K8.k_2;
import K8.o;
import K8.s_2;

import br.gov.tordetra.lannotix.ws.dto.CertificateRequestsDTO;
import br.gov.tordetra.lannotix.ws.dto.CredencialComDispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.PersonalDataDTO;
import br.gov.tordetra.lannotix.ws.dto.ResgistrationWithTokenResponseDTO;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpResponseDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpResponseDTO;

public interface RegistrationApi {

    @k_2("Content-Type: application/json")
    @o("dispositivos/sms/otp/enviar")
    d_2<SendAuthOtpResponseDTO> sendSmsOtp(@a_2 SendAuthOtpRequestDTO auth);

    @k_2("Content-Type: application/json")
    @o("dispositivos/otp/validar")
    d_2<ValidateOtpResponseDTO> validateOtp(@a_2 ValidateOtpRequestDTO register);

    @k_2("Content-Type: application/json")
    @o("dispositivos/pedidos")
    d_2<CertificateRequestsDTO> createRequests(@a_2 PersonalDataDTO register);

    @k_2("Content-Type: application/json")
    @o("dispositivos/cadastrar-com-credencial-pedido/pedido/{reference_number}")
    d_2<ResgistrationWithTokenResponseDTO> registerWithCredential(@a_2 CredencialComDispositivoDTO register, @s_2("reference_number") Long reference_number, @i_2("x-app-error") String error);

    @k_2("Content-Type: application/json")
    @o("dispositivos/email/otp/enviar")
    d_2<SendAuthOtpResponseDTO> sendEmailOtp(@a_2 SendAuthOtpRequestDTO auth);
}
