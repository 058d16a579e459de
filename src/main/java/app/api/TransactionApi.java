package app.api;

import retrofit2.http.Path;
import retrofit2.http.Query;

import br.gov.tordetra.lannotix.models.Trans;

import java.util.List;

/**
 * Fetches one page of transactions for a device's certificate; Retrofit leaves out the page
 * parameter when it is null.
 */
public interface TransactionApi {
    @retrofit2.http.GET("dispositivos/{device}/transacoes/{certificate}")
    retrofit2.Call<List<Trans>> getTransactions(
            @Path("device") Long device,
            @Path("certificate") Long certificate,
            @Query("page") Long page
    );
}
