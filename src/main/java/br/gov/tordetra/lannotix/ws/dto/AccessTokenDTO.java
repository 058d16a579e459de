package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

/**
 * Wrapper para o accessToken
 */
public class AccessTokenDTO {

    public AccessTokenDTO()
    {
    }

    @c_2("accessToken")
    public String accessToken;

}
