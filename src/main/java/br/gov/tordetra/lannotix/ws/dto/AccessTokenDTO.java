/*
 * Gson holder carrying one access token string under the JSON key accessToken.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper para o accessToken
 */
public class AccessTokenDTO {

    public AccessTokenDTO()
    {
    }

    @SerializedName("accessToken")
    public String accessToken;

}
