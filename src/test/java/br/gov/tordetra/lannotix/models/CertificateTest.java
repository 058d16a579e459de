/*
 * Checks Certificate's expiry rules against the current time and its PIN-check flag, using
 * expiringIn to place expiration relative to now.
 */
package br.gov.tordetra.lannotix.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class CertificateTest {

    private static Certificate expiringIn(long millis) {
        Certificate certificate = Certificate.create("Ana");
        certificate.expiration = new Date(System.currentTimeMillis() + millis);
        return certificate;
    }

    @Test
    public void expiryWindowIsTheNext30Days() {
        long day = 24L * 60 * 60 * 1000;

        assertTrue(expiringIn(-day).isExpired());
        // Already expired is not in the warning window: periodOfExpired is true at 29 days ahead
        // and false at 31, and also false one day past.
        assertFalse(expiringIn(-day).periodOfExpired());
        assertTrue(expiringIn(29 * day).periodOfExpired());
        assertFalse(expiringIn(31 * day).periodOfExpired());
    }

    @Test
    public void aPinCheckIsRequiredUntilTheServerSaysOtherwise() {
        Certificate certificate = Certificate.create("Ana");
        // A new certificate requires the PIN check until checagemPinNecessaria is cleared.
        assertTrue(certificate.isPinCheckRequired());
        certificate.checagemPinNecessaria = false;
        assertFalse(certificate.isPinCheckRequired());
    }
}
