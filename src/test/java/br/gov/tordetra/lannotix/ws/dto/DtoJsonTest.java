/*
 * Checks that Gson fills the nested certificado of PreEmissaoDTO from server JSON keys. The id is
 * compared as a Long, and the expiry date is kept as the string it arrived as.
 */
package br.gov.tordetra.lannotix.ws.dto;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class DtoJsonTest {

    @Test
    public void serverKeysMapToFields() {
        PreEmissaoDTO dto = new Gson().fromJson(
                "{\"certificado\":{\"id\":7,\"idInstalacao\":3,\"dataExpiracao\":\"2027-01-02\"}}",
                PreEmissaoDTO.class);

        assertEquals(Long.valueOf(7), dto.certificado.getId());
        assertEquals(3, dto.certificado.getIdInstalacao());
        assertEquals("2027-01-02", dto.certificado.getDataExpiracao());
    }
}
