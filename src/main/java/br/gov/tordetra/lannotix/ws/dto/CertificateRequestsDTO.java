/*
 * Gson wrapper for a list of certificate requests under certificateRequests, plus a person name
 * read from the JSON key nome.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CertificateRequestsDTO {

    @SerializedName("certificateRequests")
    public List<CertificateRequestDTO> certificateRequests;

    @SerializedName("nome")
    public String personName;

}
