package app.api;

import H8.d_2;

import K8.a_2;
import K8.b_2;
import K8.f_2;
import K8.i_2;
import K8.k_2;
import K8.o;
import K8.p_2;
import K8.s_2;
import K8.y_2;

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
    @f_2("dispositivos/{device}/certificados/{certificate}/sessoes-assinatura")
    @k_2("Content-Type: application/json")
    d_2<List<SessoesAssinaturaDTO>> getSigningSessions(@s_2("device") Long deviceId, @s_2("certificate") Long certificateId);

    @o("dispositivos/{device}/certificados")
    d_2<Certificate> emitCertificate(@s_2("device") Long deviceId, @a_2 Certificate.Emission emission);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{device_id}/pedido/{reference_number}/instalar-certificado")
    d_2<Certificate> installCertificate(@s_2("device_id") Long deviceId, @s_2("reference_number") Long authorizationId, @a_2 IssuanceWithTokenDTO emission);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{dispositivo_id}/certificados/pre-emissao")
    d_2<PreEmissaoDTO> requestPreEmission(@s_2("dispositivo_id") Long deviceId, @a_2 PreEmissaoCertificado emission, @i_2("Authorization") String authorization, @i_2("x-app-error") String error);

    @b_2("dispositivos/{device}/certificados/{certificate}")
    d_2<Void> deleteCertificate(@s_2("device") Long deviceId, @s_2("certificate") Long certificateId);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{device}/access-token-sem-expiracao")
    d_2<AccessTokenDTO> requestNonExpiringToken(@s_2("device") Long deviceId, @a_2 TokenCertificadoJSON emission);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{device_id}/pedido/{reference_number}/pre-instalacao-certificado")
    d_2<PreEmissaoDTO> preInstallCertificate(@s_2("device_id") Long deviceId, @s_2("reference_number") Long authorizationId, @a_2 PreIssuanceWithTokenDTO emission);

    @k_2("Content-Type: application/json")
    @p_2("dispositivos/{device}/certificados/{certificate}/enviar-email-recuperacao")
    d_2<Void> sendRecoveryEmail(@s_2("device") Long deviceId, @s_2("certificate") Long certificateId);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{device}/certificados/{certificate}/email-recuperacao/access-token")
    d_2<EditEmailDTO.EditEmailResponseDTO> submitRecoveryEmailToken(@s_2("device") Long deviceId, @s_2("certificate") Long certificateId, @a_2 EditEmailDTO.EditEmailAccessTokenDTO editEmailAccessTokenDTO);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{device}/certificados/{certificate}/email-recuperacao")
    d_2<EditEmailDTO.EditEmailResponseDTO> submitRecoveryEmailPin(@s_2("device") Long deviceId, @s_2("certificate") Long certificateId, @a_2 EditEmailDTO.EditEmailPinDTO editEmailPinDTO);

    @k_2("Content-Type: application/json")
    @p_2("dispositivos/{device}/certificados/{certificate}/email-recuperacao/verificar")
    d_2<Void> verifyRecoveryEmail(@s_2("device") Long deviceId, @s_2("certificate") Long certificateId, @a_2 EmailVerificationCodeDTO request);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{device}/checagem-pin")
    d_2<Void> checkPin(@s_2("device") Long deviceId, @a_2 TokenCertificadoJSON request);

    @k_2("Content-Type: application/json")
    @o("dispositivos/{device_id}/v2/pedido/{reference_number}/validar/biometria/instalacao")
    d_2<PreIssuanceAuthorizationDTO> validateBiometricsForInstall(@a_2 MultipleFacialBiometricsDTO request, @s_2("device_id") Long deviceId, @s_2("reference_number") Long referenceNumber, @i_2("x-app-error") String error);

    @f_2
    d_2<List<Certificate>> fetchCertificatesByUrl(@y_2 String url);
}
