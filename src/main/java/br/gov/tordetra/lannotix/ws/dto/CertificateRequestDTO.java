/*
 * Gson model of one certificate request. It can check whether it belongs to a given reference
 * number by digesting that number with its NI, and it can reformat its date string and test its
 * status. The id arrives as a digest, and certificateMatches recomputes a digest through
 * CertKeyManager to compare against it.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.StringLookup;

import app.security.CertKeyManager;

public class CertificateRequestDTO implements Serializable {

    /**
     * Filled from the JSON key id, and compared against a computed digest in certificateMatches.
     */
    @SerializedName("id")
    private String obfuscatedCertId;

    @SerializedName("numero")
    private Long referenceNumber;

    @SerializedName("ni")
    private String ni;

    @SerializedName("telefone")
    private String phoneNumber;

    /**
     * Primitive boolean, so the constructor unboxes its Boolean argument and a null there throws
     * NullPointerException.
     */
    @SerializedName("hasCelular")
    private boolean hasCellPhone;

    @SerializedName("email")
    private String email;

    @SerializedName("data")
    private String date;

    @SerializedName("isPJ")
    private Boolean isPJ;

    @SerializedName("status")
    private String status;

    public CertificateRequestDTO(Long referenceNumber, String ni, String phoneNumber, Boolean hasCellPhone, String email, String date, Boolean isPJ, String status) {
        this.referenceNumber = referenceNumber;
        this.ni = ni;
        this.phoneNumber = phoneNumber;
        this.hasCellPhone = hasCellPhone;
        this.email = email;
        this.date = date;
        this.isPJ = isPJ;
        this.status = status;
    }

    // Compares the digest of the reference number and NI with the obfuscated certificate id
    public boolean certificateMatches(Context context, Long referenceNumber) {
        // A null or empty id can never match, so false is returned without computing anything.
        if (this.obfuscatedCertId != null && !this.obfuscatedCertId.isEmpty()) {
            // Uses the referenceNumber argument, not the field, which must be non-null. A null NI
            // becomes the text "null" in the seed.
            String seed = referenceNumber.toString() + StringLookup.lookup("", "") + this.getNi();
            try {
                String digest = new CertKeyManager(context).computeDigest(seed, false);
                return digest.equals(this.obfuscatedCertId);
            } catch (NoSuchAlgorithmException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getBeautifulDate() {
        // Each call builds new SimpleDateFormat objects, so no parser state is shared between
        // calls or threads.
        DateFormat parser = new SimpleDateFormat(StringLookup.lookup("", ""));
        try {
            // Date must be non-null, because only ParseException is caught, and unparseable text
            // is returned unchanged.
            Date parsedDate = parser.parse(date);
            SimpleDateFormat beautySdf = new SimpleDateFormat(StringLookup.lookup("", ""));
            return beautySdf.format(parsedDate);
        } catch (ParseException ex) {
            return date;
        }
    }

    public String getDate() { return date; }

    public String getEmail() { return email; }

    public Boolean getHasCellPhone() { return hasCellPhone; }

    public String getId() { return obfuscatedCertId; }

    public String getNi() {
        return ni;
    }

    public Boolean getPJ() {
        return isPJ;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Long getReferenceNumber() {
        return referenceNumber;
    }

    public String getStatus() { return status; }

    public boolean isApproved() {
        // Null or empty status is never approved; any other value is compared exactly, case
        // included, with the looked-up status.
        if (status != null && !status.isEmpty()) {
            return this.status.equals(StringLookup.lookup("", ""));
        } else {
            return false;
        }
    }

    public CertificateRequestDTO() {}

}
