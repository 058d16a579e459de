package br.gov.tordetra.lannotix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.gov.tordetra.lannotix.hom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hom";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "10.0.0";
  public static final String androidDeviceVerificatonApiKey = "YOUR_API_KEY";
}
