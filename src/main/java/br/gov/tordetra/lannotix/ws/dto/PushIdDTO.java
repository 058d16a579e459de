package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

/**
 * Representação de pushId para chamada de servico
 *
 */
public class PushIdDTO implements Serializable {

	@JsonName("pushId")
	public String pushId;

	public PushIdDTO(String pushId) {
		this.pushId = pushId;
	}
}
