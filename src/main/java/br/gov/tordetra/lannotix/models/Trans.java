package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One entry of a certificate's transaction history.
 */
public class Trans {

    @SerializedName("descricao")
    public String description;

    @SerializedName("data")
    public Date date;
}
