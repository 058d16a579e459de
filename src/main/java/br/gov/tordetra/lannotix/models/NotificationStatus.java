package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's status of a notified request, as the notification status endpoints return it.
 */
public class NotificationStatus {

    public enum Status {
        AGUARDANDO,
        AUTORIZADO,
        NEGADO
    }

    @SerializedName("id")
    private Long id;

    @SerializedName("expirado")
    private boolean expirado;

    @SerializedName("status")
    private Status status;

    public Long getId() {
        return id;
    }

    public boolean isExpirado() {
        return expirado;
    }

    public Status getStatus() {
        return status;
    }
}
