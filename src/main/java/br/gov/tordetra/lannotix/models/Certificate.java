/*
 * Sugar-persisted certificate record with Gson mappings, static queries over stored certificates
 * and checks on its expiration date. The nested Emission is a plain form object for requesting a
 * certificate and is not stored. Query text and column names come from StringLookup. isExpired and
 * periodOfExpired compare expiration with the current time, and the latter flags the coming 30
 * days.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import util.StringLookup;

import com.orm.dsl.Ignore;

import com.orm.query.Select;
import com.orm.query.Condition;

public class Certificate extends SugarRecord implements Serializable {

    public static class Emission implements Serializable {

        @SerializedName("codigoAcesso")
        public String accessCode;

        @SerializedName("numeroReferencia")
        public Long referenceNumber;

        @SerializedName("nome")
        public String name;

        @SerializedName("senhaRelacionamento")
        public String password;

        @SerializedName("pin")
        public String pin;

        /**
         * valid() does not enforce this length.
         */
        public static final int PIN_MIN_LENGTH = 8;

        /**
         * Uses "".equals, so a null text field passes and only an empty one fails. referenceNumber
         * is the only field that must be non-null.
         */
        public boolean valid() {
            return
                    !"".equals(password) &&
                            !"".equals(pin) &&
                            !"".equals(accessCode) &&
                            referenceNumber != null &&
                            !"".equals(accessCode) &&
                            !"".equals(name);
        }

        public String toString() {
            return name;
        }

    }

    /**
     * Formats the installation id into the looked-up query and returns the first row. An empty
     * result throws IndexOutOfBoundsException inside the try, so no match, like any query error,
     * gives null.
     */
    public static Certificate findByInstallation(String installation) {
        try {
            List<Certificate> certificates =  Certificate.findWithQuery(Certificate.class, String.format(StringLookup.lookup( "",
                    ""), installation));
            return certificates.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static Certificate create(String name) {
        Certificate certificate = new Certificate();
        certificate.name = name;
        return certificate;
    }

    /**
     * Copies the arguments into a new Emission without validation; call valid() to check the
     * result.
     */
    public static Emission createEmission(String name, String accessCode,
                                          Long referenceNumber, String password, String pin, String alias) {
        Emission emission = new Emission();
        emission.accessCode = accessCode;
        emission.name = name;
        emission.referenceNumber = referenceNumber;
        emission.password = password;
        emission.pin = pin;
        return emission;
    }

    @SerializedName("nome")
    public String name;

    @SerializedName("expirado")
    public Boolean expirado;

    @SerializedName("ac")
    public String ac;

    @SerializedName("ni")
    public String ni;

    @SerializedName("emailX509")
    public String emailX509;

    @SerializedName("emailRecuperacao")
    public String emailRecuperacao;

    public Boolean fingerprint = false;

    @SerializedName("idInstalacao")
    public String installation;

    @SerializedName("chave")
    public String charade;

    @SerializedName("nomeResponsavel")
    @Ignore
    public String owner;

    @SerializedName("checagemPinNecessaria")
    public Boolean checagemPinNecessaria;

    @SerializedName("dataExpiracao")
    public Date expiration;

    public String encryptedPIN;

    /**
     * Selects rows whose two looked-up columns lie strictly between now and now plus 30 calendar
     * days, both compared as epoch milliseconds. Calendar.add carries past the end of the month,
     * so 30 days from the 20th lands in the next month.
     */
    public static List<Certificate> listExpireNext30Days() {
        Date today = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        Date checkDate = calendar.getTime();

        return Select.from(Certificate.class)
                .where(
                        Condition.prop(StringLookup.lookup( "", "")).gt(today.getTime()),
                        Condition.prop(StringLookup.lookup( "", "")).lt(checkDate.getTime())
                )
                .list();
    }

    public static List<Certificate> listWithPinCheckRequired() {
        return Certificate.findWithQuery(
                Certificate.class,
                StringLookup.lookup( "",
                        ""));
    }

    public static List<Certificate> listWithPinChecked() {
        return Certificate.findWithQuery(
                Certificate.class,
                StringLookup.lookup( "",
                        ""));
    }


    public boolean hasEmail() {
        return emailRecuperacao != null && !emailRecuperacao.isEmpty();
    }

    public boolean isEmailDefined() {
        return emailRecuperacao != null && !emailRecuperacao.isEmpty();
    }

    public boolean isExpired() {
        Date today = new Date();

        // expiration must be non-null. An expiration equal to now gives a difference of 0 and
        // counts as not expired.
        return (expiration.getTime() - today.getTime()) < 0;
    }

    public boolean isPinCheckRequired() {
        // A null flag, for example from a record that never had the value, is treated as requiring
        // the PIN check.
        return checagemPinNecessaria == null ?
                true :
                checagemPinNecessaria;
    }

    public boolean periodOfExpired() {
        Date today = new Date();
        long timediff = expiration.getTime() - today.getTime();

        // 30L*24*60*60*1000 = 2,592,000,000 ms. Example: expiry 10 days ahead gives about
        // 864,000,000 ms and returns true. An expiry already past gives a difference of 0 or less
        // and returns false. The window is a fixed span of 30 days of 24 hours.
        if (timediff > 0 && timediff < (30L * 24L * 60L * 60L * 1000L)) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return name;
    }

}
