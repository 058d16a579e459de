package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.util.List;

public class CertificateRequestsDTO {

    @c_2("certificateRequests")
    public List<CertificateRequestDTO> certificateRequests;

    @c_2("nome")
    public String personName;

}
