package br.gov.tordetra.lannotix.models;

import json.JsonField;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import util.StringLookup;

import persistence.FieldMarker;

import query.QueryBuilder;
import query.QueryCondition;

public class Certificate extends SugarRecord implements Serializable {

    public static class Emission implements Serializable {

        @JsonField("codigoAcesso")
        public String accessCode;

        @JsonField("numeroReferencia")
        public Long referenceNumber;

        @JsonField("nome")
        public String name;

        @JsonField("senhaRelacionamento")
        public String password;

        @JsonField("pin")
        public String pin;

        public static final int PIN_MIN_LENGTH = 8;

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

    @JsonField("nome")
    public String name;

    @JsonField("expirado")
    public Boolean expirado;

    @JsonField("ac")
    public String ac;

    @JsonField("ni")
    public String ni;

    @JsonField("emailX509")
    public String emailX509;

    @JsonField("emailRecuperacao")
    public String emailRecuperacao;

    public Boolean fingerprint = false;

    @JsonField("idInstalacao")
    public String installation;

    @JsonField("chave")
    public String charade;

    @JsonField("nomeResponsavel")
    @FieldMarker
    public String owner;

    @JsonField("checagemPinNecessaria")
    public Boolean checagemPinNecessaria;

    @JsonField("dataExpiracao")
    public Date expiration;

    public String encryptedPIN;

    public static List<Certificate> listExpireNext30Days() {
        Date today = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        Date checkDate = calendar.getTime();

        return QueryBuilder.from(Certificate.class)
                .where(
                        QueryCondition.property(StringLookup.lookup( "", "")).greaterThan(today.getTime()),
                        QueryCondition.property(StringLookup.lookup( "", "")).lessThan(checkDate.getTime())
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

        return (expiration.getTime() - today.getTime()) < 0;
    }

    public boolean isPinCheckRequired() {
        return checagemPinNecessaria == null ?
                true :
                checagemPinNecessaria;
    }

    public boolean periodOfExpired() {
        Date today = new Date();
        long timediff = expiration.getTime() - today.getTime();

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
