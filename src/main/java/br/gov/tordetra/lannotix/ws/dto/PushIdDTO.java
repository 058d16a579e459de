package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Representação de pushId para chamada de servico
 *
 */
public class PushIdDTO implements Serializable {

	@SerializedName("pushId")
	public String pushId;

	public PushIdDTO(String pushId) {
		this.pushId = pushId;
	}
}
