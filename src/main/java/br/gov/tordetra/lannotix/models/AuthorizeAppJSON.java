/*
 * Serializable description of a client application asking for authorization, read from the JSON
 * keys clientName, clientDescription, scope and clientUriBase. authToken has no explicit name, so
 * Gson uses the field name for it. getScope does not return the stored scope but the display text
 * that scopeMessage maps it to.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.StringLookup;

public class AuthorizeAppJSON implements Serializable {

    @SerializedName("clientName")
    private String name;

    @SerializedName("clientDescription")
    private String description;

    @SerializedName("scope")
    private String scope;

    @SerializedName("clientUriBase")
    private String uriBase;

    private String authToken;

    /**
     * Compares scope with two StringLookup values and returns the message paired with the match.
     * Any other value gives an empty string, and a null scope throws NullPointerException at
     * equals.
     */
    private String scopeMessage() {
        String message;
        if (this.scope.equals(StringLookup.lookup("", ""))) {
            message = StringLookup.lookup("", "");
        } else if (this.scope.equals(StringLookup.lookup("", ""))) {
            message = StringLookup.lookup("", "");
        } else {
            message = "";
        }

        return message;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the mapped message, so after setScope(x) this generally does not return x.
     */
    public String getScope() {
        return scopeMessage();
    }

    public String getUriBase() {
        return uriBase;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setUriBase(String uriBase) {
        this.uriBase = uriBase;
    }

}
