/*
 * Holds a reference number with a credential-and-device DTO. It has no @SerializedName
 * annotations, so if Gson writes it, the keys are the Java field names.
 */
package br.gov.tordetra.lannotix.ws.dto;

public class RegistrationWithTokenRequestDTO {


	private Long referenceNumber;

	private CredencialComDispositivoDTO credencialComDispositivoDTO;

	public RegistrationWithTokenRequestDTO(Long referenceNumber,
			CredencialComDispositivoDTO credencialComDispositivoDTO) {
		super();
		this.referenceNumber = referenceNumber;
		this.credencialComDispositivoDTO = credencialComDispositivoDTO;
	}

	public CredencialComDispositivoDTO getCredencialComDispositivoDTO() {
		return credencialComDispositivoDTO;
	}

	public Long getReferenceNumber() {
		return referenceNumber;
	}

}
