/*
 * Sends a PIN together with a challenge and an installation id, under the keys "pin", "desafio"
 * and "instalacao".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PinChallengeDTO implements Serializable {



	@SerializedName("desafio")
	private String challenge;

	@SerializedName("instalacao")
	private String installationId;

	@SerializedName("pin")
	private String pin;

	/**
	 * Installation id comes first here although challenge is declared first; all three are
	 * Strings, so swapped arguments still compile.
	 */
	public PinChallengeDTO(String installationId, String challenge, String pin) {
		super();
		this.installationId = installationId;
		this.challenge = challenge;
		this.pin = pin;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getInstallationId() {
		return installationId;
	}

	public String getPin() {
		return pin;
	}
}
