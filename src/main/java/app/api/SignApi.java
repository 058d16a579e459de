package app.api;

import K8.o;
import K8.q_2;
import K8.s_2;
import K8.w_2;

import N6.C_2;
import N6.E_2;
import N6.y_2;

import br.gov.tordetra.lannotix.models.SignData;
import br.gov.tordetra.lannotix.models.SignDataTokenCertificate;

public interface SignApi {
    @o("dispositivos/{device}/assinar")
    H8.d_2<SignData> signData(
            @s_2("device") Long device,
            @K8.a_2 SignData data);

    @o("dispositivos/{device}/assinar/pdf")
    @K8.l_2
    @w_2
    H8.d_2<E_2> signPdf(
            @s_2("device") Long device,
            @q_2 y_2.c_2 file,
            @q_2("metadata") C_2 metadata);

    @o("dispositivos/{device}/assinar/access-token")
    H8.d_2<SignDataTokenCertificate> signDataWithToken(
            @s_2("device") Long device,
            @K8.a_2 SignDataTokenCertificate data);

    @o("dispositivos/{device}/assinar/pdf/access-token")
    @K8.l_2
    @w_2
    H8.d_2<E_2> signPdfWithToken(
            @s_2("device") Long device,
            @q_2 y_2.c_2 file,
            @q_2("metadata") C_2 metadata);
}
