/*
 * Sugar-persisted description of a computer with Gson mappings, and a factory that parses one from
 * a JSON string with org.json. hostname and username are transient, so Gson ignores them, and in
 * this code only from sets them.
 */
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
            // Keys come from StringLookup. getString throws JSONException for any absent key, so
            // malformed JSON or a single missing field makes from return null instead of a partly
            // filled object.
            JSONObject jsonObject = new JSONObject(json);
            Computer computer = new Computer();

            computer.name = jsonObject.getString(StringLookup.lookup( "", ""));
            computer.hostname = jsonObject.getString(StringLookup.lookup( "", ""));
            computer.username = jsonObject.getString(StringLookup.lookup( "", ""));
            computer.uniqueId = jsonObject.getString(StringLookup.lookup( "", ""));

            return computer;
        } catch (JSONException e) {
            return null;
        }
    }

    @SerializedName("nome")
    public String name;

    @SerializedName("identificadorUnico")
    public String uniqueId;

    /**
     * Gson reads this from "dataAutorizacao"; from leaves it null.
     */
    @SerializedName("dataAutorizacao")
    public Date dateReg;

    public transient String hostname;

    public transient String username;

}
