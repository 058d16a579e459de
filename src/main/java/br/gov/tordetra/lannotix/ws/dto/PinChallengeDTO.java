package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class PinChallengeDTO implements Serializable {



	@JsonName("desafio")
	private String challenge;

	@JsonName("instalacao")
	private String installationId;

	@JsonName("pin")
	private String pin;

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
