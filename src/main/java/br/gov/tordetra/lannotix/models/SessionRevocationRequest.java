package br.gov.tordetra.lannotix.models;

/**
 * A request to revoke a signing session, authorized by the PIN or the access token in secret.
 */
public class SessionRevocationRequest {

    public Long sessionId;

    public String secret;

    public boolean isAccessToken;
}
