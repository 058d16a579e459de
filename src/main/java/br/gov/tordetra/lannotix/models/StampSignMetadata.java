package br.gov.tordetra.lannotix.models;

import A4.c_2;

import java.io.Serializable;

public class StampSignMetadata implements Serializable {
    @c_2("certificadoId")
    public Long certificateId;
    @c_2("seloPosicaoX")
    public float stampX;
    @c_2("seloPosicaoY")
    public float stampY;
    @c_2("certificadoPIN")
    public String certificatePin;
    @c_2("numeroPagina")
    public int signPage;
}
