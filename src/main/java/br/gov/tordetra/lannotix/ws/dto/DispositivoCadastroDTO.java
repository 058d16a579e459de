/*
 * Serializable Gson payload for registering a device, holding a name, a public identifier, a push
 * id, a platform, an attestation and a privileged flag under their own JSON keys.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import android.os.Build;

import java.io.Serializable;

import util.StringLookup;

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

    /**
     * Parameters come in a different order from the constructor, with pushId first and no name.
     * The name is built from the device itself as Build.MODEL, then a looked-up separator, then
     * Build.BRAND.
     */
    public static DispositivoCadastroDTO create(String pushId,
                                                String identificadorPublico,
                                                String plataforma, String atestado,
                                                Boolean privilegiado) {
        String deviceName = Build.MODEL + StringLookup.lookup("", "") + Build.BRAND;
        return new DispositivoCadastroDTO(deviceName, identificadorPublico, pushId, plataforma, atestado, privilegiado);
    }

    @SerializedName(value = "nome")
    public String nome;

    @SerializedName(value = "identificadorPublico")
    public String identificadorPublico;

    @SerializedName(value = "pushId")
    public String pushId;

    @SerializedName(value = "plataforma")
    public String plataforma;

    @SerializedName(value = "atestado")
    public String atestado;

    @SerializedName(value = "privilegiado")
    public Boolean privilegiado;
}
