package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

public class EditEmailDTO {

	@JsonName("email")
	public String email;

	public static class EditEmailPinDTO extends EditEmailDTO {
		@JsonName("pin")
		public String pin;

	}

	public static class EditEmailResponseDTO {
		@JsonName("id")
		public String id;

	}

	public static class EditEmailAccessTokenDTO extends EditEmailDTO {
		@JsonName("accessToken")
		public String accessToken;

	}
}
