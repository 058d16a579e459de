package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringLookup;

public class Computer extends SugarRecord implements Serializable {

    public static Computer from(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Computer computer = new Computer();

            computer.name = obj.getString(StringLookup.lookup( "", ""));
            computer.hostname = obj.getString(StringLookup.lookup( "", ""));
            computer.username = obj.getString(StringLookup.lookup( "", ""));
            computer.uniqueId = obj.getString(StringLookup.lookup( "", ""));

            return computer;
        } catch (JSONException e) {
            return null;
        }
    }

    @SerializedName("nome")
    public String name;

    @SerializedName("identificadorUnico")
    public String uniqueId;

    @SerializedName("dataAutorizacao")
    public Date dateReg;

    public transient String hostname;

    public transient String username;

}
