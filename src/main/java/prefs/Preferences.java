package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.tordetra.lannotix.BuildConfig;
import br.gov.tordetra.lannotix.Environment;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class Preferences {

    private static final String FILE = "lannotix";
    private static final String PUSH_TOKEN = "push_token";
    private static final String PUSH_TOKEN_REGISTERED = "push_token_registered";
    private static final String REGISTERED = "registered";
    private static final String ATESTADO_ATE = "atestado_ate";
    private static final String CERTIFICATE_ISSUED = "certificate_issued";
    private static final String REVIEW_DONE = "review_done";
    private static final String INITIALIZING = "initializing";
    private static final String SERVER_TIME = "server_time";
    private static final String KEY_ALIAS = "key_alias";
    private static final String LAST_UPDATE = "last_update";
    private static final String DISPLAY_NAME = "display_name";
    private static final String USER_ID = "user_id";
    private static final String DEVICE_ID = "device_id";
    private static final String ACCESS_TOKEN = "access_token";
    /** Secrets kept per certificate installation (the encrypted access token) */
    private static final String INSTALLATION = "installation.";
    private static final long UPDATE_INTERVAL = 60 * 60 * 1000L;

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    // the push token and whether the server has it

    public String getPushToken() {
        return preferences.getString(PUSH_TOKEN, "");
    }

    public void setPushToken(String token) {
        preferences.edit().putString(PUSH_TOKEN, token).apply();
    }

    public void setPushTokenRegistered(boolean registered) {
        preferences.edit().putBoolean(PUSH_TOKEN_REGISTERED, registered).apply();
    }

    public boolean isPushTokenRegistered() {
        return preferences.getBoolean(PUSH_TOKEN_REGISTERED, false);
    }

    // the device's registration

    public void setRegistered(boolean registered) {
        preferences.edit().putBoolean(REGISTERED, registered).apply();
    }

    public boolean isRegistered() {
        return preferences.getBoolean(REGISTERED, false);
    }

    public void setAtestadoAte(Long atestadoAte) {
        preferences.edit().putLong(ATESTADO_ATE, atestadoAte).apply();
    }

    public void setExpiration(Long atestadoAte) {
        setAtestadoAte(atestadoAte);
    }

    public long getAtestadoAte() {
        return preferences.getLong(ATESTADO_ATE, 0L);
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public String getDeviceId() {
        return preferences.getString(DEVICE_ID, "");
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public String getDisplayName() {
        return preferences.getString(DISPLAY_NAME, "");
    }

    public String getApplicationVersion() {
        return BuildConfig.VERSION_NAME;
    }

    // the in-app review: asked for once a certificate has been issued here

    public void setCertificateIssued(Boolean issued) {
        preferences.edit().putBoolean(CERTIFICATE_ISSUED, issued).apply();
    }

    public boolean isCertificateIssued() {
        return preferences.getBoolean(CERTIFICATE_ISSUED, false);
    }

    public void setReviewDone(boolean reviewed) {
        preferences.edit().putBoolean(REVIEW_DONE, reviewed).apply();
    }

    public boolean isReviewDone() {
        return preferences.getBoolean(REVIEW_DONE, false);
    }

    public void setInitializing(boolean initializing) {
        preferences.edit().putBoolean(INITIALIZING, initializing).apply();
    }

    // time and keys

    public void setServerTime(Long time) {
        preferences.edit().putLong(SERVER_TIME, time).apply();
    }

    public Long getTimestamp() {
        return preferences.getLong(SERVER_TIME, System.currentTimeMillis());
    }

    public String getKeyAlias() {
        return preferences.getString(KEY_ALIAS, Environment.KEYNAME);
    }

    public long getLastUpdate() {
        return preferences.getLong(LAST_UPDATE, 0L);
    }

    public void setLastUpdate(long time) {
        preferences.edit().putLong(LAST_UPDATE, time).apply();
    }

    public long getUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    // the secret kept for each certificate installation

    public String getEncryptedToken(String installation) {
        return preferences.getString(INSTALLATION + installation, null);
    }

    public void setEncryptedToken(String installation, String value) {
        preferences.edit().putString(INSTALLATION + installation, value).apply();
    }

    public void removeInstallation(String installation) {
        preferences.edit().remove(INSTALLATION + installation).apply();
    }
}
