package app.api;

import H8.d_2;

import K8.a_2;
import K8.b_2;
import K8.f_2;
import K8.o;
import K8.s_2;

import br.gov.tordetra.lannotix.models.Authorization;
import br.gov.tordetra.lannotix.models.Computer;

import java.util.List;

public interface ComputerApi {
    @f_2("dispositivos/{device}/maquinas")
    d_2<List<Computer>> listComputers(@s_2("device") Long deviceId);

    @o("dispositivos/{device}/maquinas")
    d_2<Authorization> authorizeComputer(@s_2("device") Long deviceId, @a_2 Computer computer);

    @b_2("dispositivos/{device}/maquinas/{computer}")
    d_2<Void> deleteComputer(@s_2("device") Long deviceId, @s_2("computer") Long computerId);
}
