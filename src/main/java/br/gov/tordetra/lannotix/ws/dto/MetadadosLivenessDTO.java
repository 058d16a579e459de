/*
 * Describes the phone and camera behind a capture, with each JSON key equal to its field name. It
 * is nested inside MultipleFacialBiometricsDTO under "metadadosLiveness", and its setters let a
 * caller fill or adjust values after construction.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetadadosLivenessDTO implements Serializable {

	@SerializedName("appSoVersion")
	private String appSoVersion;

	@SerializedName("appDeviceBrand")
	private String appDeviceBrand;

	@SerializedName("appDeviceModel")
	private String appDeviceModel;

	@SerializedName("appCamInfo")
	private String appCamInfo;

	/**
	 * Argument order matches the field order: OS version, brand, model, camera info.
	 */
	public MetadadosLivenessDTO(String appSoVersion, String appDeviceBrand, String appDeviceModel, String appCamInfo) {
		super();
		this.appSoVersion = appSoVersion;
		this.appDeviceBrand = appDeviceBrand;
		this.appDeviceModel = appDeviceModel;
		this.appCamInfo = appCamInfo;
	}

	/**
	 * All four values are free-form strings, taken as given with no validation or trimming.
	 */
	public String getAppCamInfo() {
		return appCamInfo;
	}

	public String getAppDeviceBrand() {
		return appDeviceBrand;
	}

	public String getAppDeviceModel() {
		return appDeviceModel;
	}

	public String getAppSoVersion() {
		return appSoVersion;
	}

	public void setAppCamInfo(String appCamInfo) {
		this.appCamInfo = appCamInfo;
	}

	public void setAppDeviceBrand(String appDeviceBrand) {
		this.appDeviceBrand = appDeviceBrand;
	}

	public void setAppDeviceModel(String appDeviceModel) {
		this.appDeviceModel = appDeviceModel;
	}

	public void setAppSoVersion(String appSoVersion) {
		this.appSoVersion = appSoVersion;
	}

}
