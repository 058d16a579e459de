/*
 * Carries a PDF as a string along with two hash strings under "pdf", "hash256" and "hash512".
 * Nothing here computes or compares the hashes, so keeping them consistent with the PDF is up to
 * the code that fills them.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

public class SCDSDigitalTerm {

	@SerializedName("pdf")
	private String pdf;

	@SerializedName("hash256")
	private String hash256;

	@SerializedName("hash512")
	private String hash512;

	public SCDSDigitalTerm() {
	}

	public SCDSDigitalTerm(String pdf, String hash256, String hash512) {
		super();
		this.pdf = pdf;
		this.hash256 = hash256;
		this.hash512 = hash512;
	}

	public String getHash256() {
		return hash256;
	}

	public String getHash512() {
		return hash512;
	}

	public String getPdf() {
		return pdf;
	}

	public void setHash256(String hash256) {
		this.hash256 = hash256;
	}

	public void setHash512(String hash512) {
		this.hash512 = hash512;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

}
