package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import android.os.Build;

import java.io.Serializable;

import strings.StringLookup;

public class DispositivoCadastroDTO implements Serializable {

    public DispositivoCadastroDTO(String nome, String identificadorPublico, String pushId,
                                  String plataforma, String atestado, Boolean privilegiado) {

        this.nome = nome;
        this.identificadorPublico = identificadorPublico;
        this.pushId = pushId;
        this.plataforma = plataforma;
        this.atestado = atestado;
        this.privilegiado = privilegiado;
    }

    public static DispositivoCadastroDTO create(String pushId,
                                                String identificadorPublico,
                                                String plataforma, String atestado,
                                                Boolean privilegiado) {
        String deviceName = Build.MODEL + StringLookup.lookup("", "") + Build.BRAND;
        return new DispositivoCadastroDTO(deviceName, identificadorPublico, pushId, plataforma, atestado, privilegiado);
    }

    @c_2(value = "nome")
    public String nome;

    @c_2(value = "identificadorPublico")
    public String identificadorPublico;

    @c_2(value = "pushId")
    public String pushId;

    @c_2(value = "plataforma")
    public String plataforma;

    @c_2(value = "atestado")
    public String atestado;

    @c_2(value = "privilegiado")
    public Boolean privilegiado;
}
