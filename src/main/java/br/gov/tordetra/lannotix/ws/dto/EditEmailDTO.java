/*
 * Groups the e-mail change payloads. The pin and access-token variants extend the base, so their
 * JSON carries "email" plus their own key, while the response class stands apart with only "id".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

public class EditEmailDTO {

	@SerializedName("email")
	public String email;

	public static class EditEmailPinDTO extends EditEmailDTO {
		@SerializedName("pin")
		public String pin;

	}

	public static class EditEmailResponseDTO {
		@SerializedName("id")
		public String id;

	}

	public static class EditEmailAccessTokenDTO extends EditEmailDTO {
		@SerializedName("accessToken")
		public String accessToken;

	}
}
