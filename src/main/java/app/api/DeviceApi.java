package app.api;

import H8.d_2;

import K8.a_2;
import K8.b_2;
import K8.f_2;
import K8.i_2;
import K8.o;
import K8.p_2;
import K8.s_2;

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
    @f_2("dispositivos/{device}/certificados/{certificate}/dispositivos")
    d_2<List<Install>> listDeviceInstalls(@s_2("device") Long deviceId, @s_2("certificate") Long certificateId);

    @b_2("dispositivos/{id}/certificados/{certificate}/dispositivos/{deviceUnlink}")
    d_2<Void> unlinkDevice(
            @s_2("id") Long deviceId,
            @s_2("certificate") Long certificateId,
            @s_2("deviceUnlink") Long deviceToUnlinkId,
            @i_2("X-PIN") String pin);

    @b_2("dispositivos/{id}/certificados/{certificate}/dispositivos/{deviceUnlink}/access-token")
    d_2<Void> unlinkDeviceWithToken(
            @s_2("id") Long deviceId,
            @s_2("certificate") Long certificateId,
            @s_2("deviceUnlink") Long deviceToUnlinkId,
            @i_2("x-access-token") String accessToken);

    @p_2("dispositivos/{device}/atualizar-push-id")
    d_2<Void> updatePushId(@s_2("device") Long deviceId, @a_2 PushIdDTO auth);

    @p_2("dispositivos/{idDispositivo}/renovar-atestado")
    d_2<AtestadoAteDTO> renewAttestation(@s_2("idDispositivo") Long id, @a_2 AttestationDTO attestationDTOD, @i_2("x-app-error") String error);

    @o("dispositivos/cadastrar")
    d_2<CadastroDispositivoComCertificadoDTO> registerDeviceWithCertificate(@a_2 EmissaoComDispositivoDTO auth, @i_2("x-app-error") String error);

    @p_2("dispositivos/{idDispositivo}/atualizar-cadastro-legado")
    d_2<AtestadoAteDTO> updateLegacyRegistration(@s_2("idDispositivo") Long id, @a_2 CadastroLegadoDTO cadastroLegadoDTO);

    @f_2("dispositivos/timestamp/agora")
    d_2<AgoraDTO> getAgora();
}
