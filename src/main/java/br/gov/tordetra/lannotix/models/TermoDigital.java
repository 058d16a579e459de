/*
 * Serializable Gson model that holds one string under the pdf key. The no-argument constructor
 * leaves that string null.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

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

    @SerializedName("pdf")
    public String pdf;
}
