/*
 * Gson maps the single JSON field accessToken to this public string.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

public class AccessTokenDTO {

    @SerializedName("accessToken")
    public String accessToken;

}
