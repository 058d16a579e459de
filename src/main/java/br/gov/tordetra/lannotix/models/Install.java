package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A device a certificate is installed on, with the date it was linked.
 */
public class Install implements Serializable {

    @SerializedName("dispositivo")
    public Device device;

    @SerializedName("dataVinculacao")
    public Date date;
}
