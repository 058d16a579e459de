package br.gov.tordetra.lannotix.models;

import json.JsonField;

import com.orm.SugarRecord;

import util.StringLookup;

public class Authentication extends SugarRecord {

    public static class Answer {

        @JsonField("autoriza")
        public boolean authorized;

        @JsonField("certificado_id")
        public Long certificateId;

        @JsonField("otp")
        public String otp;

    }

    public static class AnswerPin extends Answer {
        @JsonField("certificado_pin")
        public String certificatePin;

    }

    public static class AnswerAccessToken extends Answer {
        @JsonField("accessToken")
        public String accessToken;

    }

    @JsonField("idMaquina")
    public Long computerId;

    public String type;

    @JsonField("idCertificado")
    public Long certificateId;

    @JsonField("titulo")
    public String title;

    @JsonField("descricao")
    public String description;

    @JsonField("signature")
    public String signature;

    @JsonField("hash")
    public String pin;

    public transient boolean authorized;

    public transient Answer answer;


    public transient AnswerThirdPart answerThirdPart;

    public static class AnswerThirdPart {
        @JsonField("certificado_id")
        public Long certificateId;

        @JsonField("otp")
        public String otp;
    }

    public static class AnswerThirdPartPin extends AnswerThirdPart{
        @JsonField("certificado_pin")
        public String certificatePin;

    }

    public static class AnswerThirdPartAccessToken extends AnswerThirdPart {
        @JsonField("accessToken")
        public String accessToken;

    }

    public static final String TYPE_AUTH_APP = StringLookup.lookup("", "");

    public static final String TYPE_SIGN_APP = StringLookup.lookup("", "");

    public transient OTP otp;

    public static class OTP {
        @JsonField("otp")
        public String otp;
    }

}
