/*
 * Gson-mapped model of a browser authorization request, where SerializedName binds the JSON's
 * Portuguese keys to fields. Getters expose the raw values, with two derived views: a combined
 * browser/system label and the scope string converted to the nested ScopeType enum, whose
 * constants supply Portuguese display text.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;
import br.gov.tordetra.lannotix.ws.dto.PeriodDTO;

import java.io.Serializable;
import java.util.List;

public class AuthorizeBrowserJSON implements Serializable {

    @SerializedName("aplicacao")
    private String application;

    @SerializedName("browser")
    private String browser;

    @SerializedName("so")
    private String system;

    @SerializedName("ip")
    private String address;

    @SerializedName("escopo")
    private String scope;

    @SerializedName("periodosPF")
    private List<PeriodDTO> periodosPF;

    @SerializedName("periodosPJ")
    private List<PeriodDTO> periodosPJ;

    public String getApplication() {
        return application;
    }

    public String getBrowser() {
        return browser;
    }

    public String getSystem() {
        return system;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Joins both fields with " - ", e.g. "Chrome" and "Android" give "Chrome - Android"; a missing
     * field shows as "null".
     */
    public String getEnviroment() {
        return browser + " - " + system;
    }

    /**
     * Matching is by constant name after upper-casing, so "multi_signature" becomes
     * MULTI_SIGNATURE, while an unrecognized value such as "batch" falls back to SINGLE_SIGNATURE.
     */
    public ScopeType getScope() {
        try {
            return ScopeType.valueOf(scope.toUpperCase());
        } catch (IllegalArgumentException e) {
            return ScopeType.SINGLE_SIGNATURE;
        }
    }

    public List<PeriodDTO> getPeriodosPF() {
        return periodosPF;
    }

    public List<PeriodDTO> getPeriodosPJ() {
        return periodosPJ;
    }

    /**
     * Each description equals the lower-cased constant name, but getScope resolves scopes through
     * valueOf on the name, not through this field.
     */
    public enum ScopeType {
        SINGLE_SIGNATURE("single_signature"),
        MULTI_SIGNATURE("multi_signature"),
        SIGNATURE_SESSION("signature_session"),
        AUTHENTICATION_SESSION("authentication_session");

        private String description;

        ScopeType(String description) {
            this.description = description;
        }

        public String getMessage() {
            switch (this) {
                case SINGLE_SIGNATURE:
                    return "Assinatura simples";
                case MULTI_SIGNATURE:
                    return "Assinatura em lote";
                case SIGNATURE_SESSION:
                    return "Várias assinaturas em sessão";
                case AUTHENTICATION_SESSION:
                    return "Várias autenticações em sessão";
            }
            // All four constants return inside the switch; this line only satisfies the compiler's
            // requirement that the method return a value.
            return "";
        }
    }
}
