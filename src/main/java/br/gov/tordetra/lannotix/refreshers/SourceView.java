/*
 * Defines public string constants whose names refer to screens, fragments, services and flows.
 * Each value is exactly the text of its own constant name, for example PIN_FRAGMENT holds
 * "PIN_FRAGMENT". Being static final literals, they can serve as case labels in a String switch or
 * be compared with equals.
 */
package br.gov.tordetra.lannotix.refreshers;

public class SourceView {

    /**
     * Values must stay distinct, since two constants with the same text would compare equal and
     * could not be told apart.
     */
    public static final String INSTALL_CERTIFICATE_LIST = "INSTALL_CERTIFICATE_LIST";
    public static final String COMPUTERS_LIST_FRAGMENT = "COMPUTERS_LIST_FRAGMENT";
    public static final String COMPUTER_NOTIFICATION_SERVICE = "COMPUTER_NOTIFICATION_SERVICE";
    public static final String REMOVE_CERTIFICATE_LIST = "REMOVE_CERTIFICATE_LIST";
    public static final String UNLINK_CERTIFICATE_LIST = "UNLINK_CERTIFICATE_LIST";
    public static final String ISSUE_WITH_TOKEN = "ISSUE_WITH_TOKEN";
    public static final String EMIT_CERTIFICATE_FRAGMENT = "EMIT_CERTIFICATE_FRAGMENT";
    public static final String AUTH_COMPUTER_FRAGMENT = "AUTH_COMPUTER_FRAGMENT";
    public static final String AUTHORIZE_COMPUTER_FRAGMENT = "AUTHORIZE_COMPUTER_FRAGMENT";
    public static final String REVOKE_COMPUTER_LIST = "REVOKE_COMPUTER_LIST";
    public static final String NOTIFICATION_LIST_FRAGMENT = "NOTIFICATION_LIST_FRAGMENT";
    public static final String CERTIFICATES_SELECTION_FRAGMENT = "CERTIFICATES_SELECTION_FRAGMENT";
    public static final String CERTIFICATES_LIST_FRAGMENT = "CERTIFICATES_LIST_FRAGMENT";
    public static final String CERTIFICATES_ACCESS_KEY_FRAGMENT = "CERTIFICATES_ACCESS_KEY_FRAGMENT";
    public static final String SEND_EMAIL_VERIFICATION_CODE = "SEND_EMAIL_VERIFICATION_CODE";
    /**
     * These three share the DEFINE_EMAIL_BY_BIO_ prefix and differ only by their final words;
     * matching uses the whole string, so the prefix alone matches none of them.
     */
    public static final String DEFINE_EMAIL_BY_BIO_SUCCESS_DONE = "DEFINE_EMAIL_BY_BIO_SUCCESS_DONE";
    public static final String DEFINE_EMAIL_BY_BIO_INFORM_CODE = "DEFINE_EMAIL_BY_BIO_INFORM_CODE";
    public static final String DEFINE_EMAIL_BY_BIO_INFORM_EMAIL = "DEFINE_EMAIL_BY_BIO_INFORM_EMAIL";
    public static final String TRANSACTION_CERTIFICATE_LIST = "TRANSACTION_CERTIFICATE_LIST";
    public static final String CONTINUE_PERFORM_WS_TASK = "CONTINUE_PERFORM_WS_TASK";
    public static final String EDIT_CERTIFICATE_EMAIL = "EDIT_CERTIFICATE_EMAIL";
    public static final String REVOKE_SIGNATURE_SESSION = "REVOKE_SIGNATURE_SESSION";
    public static final String SIGNATURE_SESSION_LIST = "SIGNATURE_SESSION_LIST";
    public static final String SEND_RECOVERY_EMAIL = "SEND_RECOVERY_EMAIL";
    public static final String RETRIEVE_CERTIFICATE_TOKEN = "RETRIEVE_CERTIFICATE_TOKEN";
    public static final String ADD_FINGERPRINT = "ADD_FINGERPRINT";
    public static final String REMOVE_CERTIFICATES_FINGERPRINT = "REMOVE_CERTIFICATES_FINGERPRINT";
    /**
     * The AUTHORIZATION_ constants likewise share only a prefix and are distinct full values.
     */
    public static final String AUTHORIZATION_ACTIVITY = "AUTHORIZATION_ACTIVITY";
    public static final String AUTHORIZATION_THIRD_PART_ACTIVITY = "AUTHORIZATION_THIRD_PART_ACTIVITY";
    public static final String AUTHORIZATION_THIRD_PART_DETAILS = "AUTHORIZATION_THIRD_PART_DETAILS";
    public static final String AUTHORIZATION_OAUTH_AUTHORIZE = "AUTHORIZATION_OAUTH_AUTHORIZE";
    public static final String AUTHORIZATION_OAUTH_DENY = "AUTHORIZATION_OAUTH_DENY";
    public static final String SIGN_FILE_SERVICE = "SIGN_FILE_SERVICE";
    public static final String THIRD_NOTIFICATION_SERVICE = "THIRD_NOTIFICATION_SERVICE";
    public static final String PIN_FRAGMENT = "PIN_FRAGMENT";
    public static final String VIEW = "VIEW";
    public static final String CHECK_PIN = "CHECK_PIN";
    /**
     * Differs from ISSUE_WITH_TOKEN only by the PRE_ prefix, so an equals check on one never
     * matches the other.
     */
    public static final String PRE_ISSUE_WITH_TOKEN = "PRE_ISSUE_WITH_TOKEN";
    public static final String VALIDATE_BIOMETRIC_DATA = "VALIDATE_BIOMETRIC_DATA";
}
