package br.gov.tordetra.lannotix.models;

/**
 * A request to unlink a device from a certificate, authorized by the PIN or the access token in secret.
 */
public class Unlink {

    public Long certificate;

    public Long device;

    public String secret;

    public boolean isAccessToken;
}
