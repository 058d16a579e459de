/*
 * Sugar-persisted model of an authentication or signing request, mapped to JSON by Gson, together
 * with the answer objects built in reply. Answer and AnswerThirdPart each have Pin and AccessToken
 * subclasses that add one field. Only Answer carries the authorized flag. The transient fields
 * authorized, answer, answerThirdPart and otp are left out by Gson.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import util.StringLookup;

public class Authentication extends SugarRecord {

    public static class Answer {

        /**
         * Gson maps the JSON key "autoriza" onto this flag.
         */
        @SerializedName("autoriza")
        public boolean authorized;

        @SerializedName("certificado_id")
        public Long certificateId;

        @SerializedName("otp")
        public String otp;

    }

    /**
     * Adds the certificate PIN under "certificado_pin" on top of the Answer fields.
     */
    public static class AnswerPin extends Answer {
        @SerializedName("certificado_pin")
        public String certificatePin;

    }

    public static class AnswerAccessToken extends Answer {
        @SerializedName("accessToken")
        public String accessToken;

    }

    @SerializedName("idMaquina")
    public Long computerId;

    public String type;

    @SerializedName("idCertificado")
    public Long certificateId;

    @SerializedName("titulo")
    public String title;

    @SerializedName("descricao")
    public String description;

    @SerializedName("signature")
    public String signature;

    /**
     * The JSON key "hash" is bound to the field named pin.
     */
    @SerializedName("hash")
    public String pin;

    /**
     * Separate from Answer.authorized. Being transient, it is never filled from or written to
     * JSON.
     */
    public transient boolean authorized;

    public transient Answer answer;


    public transient AnswerThirdPart answerThirdPart;

    public static class AnswerThirdPart {
        @SerializedName("certificado_id")
        public Long certificateId;

        @SerializedName("otp")
        public String otp;
    }

    public static class AnswerThirdPartPin extends AnswerThirdPart{
        @SerializedName("certificado_pin")
        public String certificatePin;

    }

    public static class AnswerThirdPartAccessToken extends AnswerThirdPart {
        @SerializedName("accessToken")
        public String accessToken;

    }

    /**
     * Both constants are resolved through StringLookup once, when the class is initialised.
     */
    public static final String TYPE_AUTH_APP = StringLookup.lookup("", "");

    public static final String TYPE_SIGN_APP = StringLookup.lookup("", "");

    public transient OTP otp;

    public static class OTP {
        @SerializedName("otp")
        public String otp;
    }

}
