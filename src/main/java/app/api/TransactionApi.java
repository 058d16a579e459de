package app.api;

import K8.s_2;
import K8.t_2;

import br.gov.tordetra.lannotix.models.Trans;

import java.util.List;

public interface TransactionApi {
    @K8.f_2("dispositivos/{device}/transacoes/{certificate}")
    H8.d_2<List<Trans>> getTransactions(
            @s_2("device") Long device,
            @s_2("certificate") Long certificate,
            @t_2("page") Long page
    );
}
