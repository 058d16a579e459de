/*
 * Declares Retrofit calls that list, authorize and delete the computers linked to a device.
 * authorizeComputer sends the Computer through the configured converter and returns an
 * Authorization, and deleteComputer needs both ids in the path.
 */
package app.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import br.gov.tordetra.lannotix.models.Authorization;
import br.gov.tordetra.lannotix.models.Computer;

import java.util.List;

public interface ComputerApi {
    @GET("dispositivos/{device}/maquinas")
    Call<List<Computer>> listComputers(@Path("device") Long deviceId);

    @POST("dispositivos/{device}/maquinas")
    Call<Authorization> authorizeComputer(@Path("device") Long deviceId, @Body Computer computer);

    @DELETE("dispositivos/{device}/maquinas/{computer}")
    Call<Void> deleteComputer(@Path("device") Long deviceId, @Path("computer") Long computerId);
}
