package br.gov.tordetra.lannotix.models;

import A4.c_2;

import java.io.Serializable;

/**
 * Modelo para o "pdf"
 */
public class TermoDigital implements Serializable {
    public TermoDigital() {
    }

    public TermoDigital(String pdf) {
        this.pdf = pdf;
    }

    @c_2("pdf")
    public String pdf;
}
