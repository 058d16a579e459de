/*
 * Builds an authorization request from one of three inputs: a Uri, an Android Bundle, or a JSON
 * string that may be Base64Url-encoded. Each constructor requires a token and throws
 * IllegalArgumentException when the input is null or lacks it, and each sets source to a string
 * from StringLookup. The Uri and Bundle paths also copy up to eight optional values into params
 * through matching getParams overloads, while the JSON path leaves params null.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import org.jose4j.base64url.Base64Url;

import android.net.Uri;
import android.os.Bundle;

import org.jose4j.lang.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringLookup;

public class OAuthRequest implements Serializable {
    public static final String SOURCE_APP = StringLookup.get("", "");
    public static final String SOURCE_QRCODE = StringLookup.get("", "");
    public static final String SOURCE_WEB = StringLookup.get("", "");
    @SerializedName("ni")
    private String ni;
    @SerializedName("params")
    private Map<String, String> params;
    @SerializedName("source")
    private String source;
    @SerializedName("tokenAuth")
    private String tokenAuth;

    /**
     * Requires a non-null Uri carrying the token query parameter. A missing ni parameter becomes
     * an empty string rather than null on this path.
     */
    public OAuthRequest(Uri uri) {
        if (uri != null) {
            String tokenParameter = uri.getQueryParameter(StringLookup.get("", ""));
            if (tokenParameter != null) {
                this.tokenAuth = tokenParameter;
                String niParameter = uri.getQueryParameter(StringLookup.get("", ""));
                if (niParameter != null) {
                    this.ni = niParameter;
                } else {
                    this.ni = "";
                }
                this.params = getParams(uri);
                this.source = StringLookup.get("", "");
                return;
            }
            // Reached when the token parameter is absent; a null Uri throws at the end instead.
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Unlike the Uri path, a missing ni key leaves ni null. The token is read with getString after
     * containsKey, so a key holding a null or non-string value gives a null token rather than an
     * exception.
     */
    public OAuthRequest(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(StringLookup.get("", ""))) {
                this.tokenAuth = bundle.getString(StringLookup.get("", ""));
                if (bundle.containsKey(StringLookup.get("", ""))) {
                    this.ni = bundle.getString(StringLookup.get("", ""));
                }
                this.params = getParams(bundle);
                this.source = StringLookup.get("", "");
                return;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * isEncoded is unboxed, so it must not be null. Both JSON keys must be present. ni becomes
     * empty when its value is null or equals a string from StringLookup, and is kept otherwise.
     */
    public OAuthRequest(String content, Boolean isEncoded) {
        String json = content;
        // Encoded payloads are decoded before being parsed as JSON.
        if (isEncoded.booleanValue()) {
            // This decoding runs outside the try, so an exception it raises is not turned into
            // IllegalArgumentException by the catch below.
            json = StringUtil.newStringUtf8(Base64Url.decode(content));
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(StringLookup.get("", "")) && jsonObject.has(StringLookup.get("", ""))) {
                String niValue = jsonObject.getString(StringLookup.get("", ""));
                String token = jsonObject.getString(StringLookup.get("", ""));
                if (niValue == null) {
                    this.ni = "";
                } else if (niValue.equals(StringLookup.get("", ""))) {
                    this.ni = "";
                } else {
                    this.ni = niValue;
                }
                if (token != null) {
                    this.tokenAuth = token;
                    this.source = StringLookup.get("", "");
                    return;
                }
                throw new IllegalArgumentException();
            }
            throw new IllegalArgumentException();
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Each of the eight query parameters is copied only when present, so absent ones leave no key
     * rather than a null value. If a NullPointerException occurs, whatever was collected before it
     * is still returned.
     */
    private Map<String, String> getParams(Uri uri) {
        HashMap hashMap = new HashMap();
        try {
            String queryParameter = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter);
            }
            String queryParameter2 = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter2 != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter2);
            }
            String queryParameter3 = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter3 != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter3);
            }
            String queryParameter4 = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter4 != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter4);
            }
            String queryParameter5 = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter5 != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter5);
            }
            String queryParameter6 = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter6 != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter6);
            }
            String queryParameter7 = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter7 != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter7);
            }
            String queryParameter8 = uri.getQueryParameter(StringLookup.get("", ""));
            if (queryParameter8 != null) {
                hashMap.put(StringLookup.get("", ""), queryParameter8);
            }
        } catch (NullPointerException e) {
        }
        return hashMap;
    }

    /**
     * Runs the same eight checks against the Bundle. A present key maps to bundle.getString, which
     * can be null, so unlike the Uri version this map may hold null values.
     */
    private Map<String, String> getParams(Bundle bundle) {
        HashMap hashMap = new HashMap();
        try {
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
            if (bundle.containsKey(StringLookup.get("", ""))) {
                hashMap.put(StringLookup.get("", ""), bundle.getString(StringLookup.get("", "")));
            }
        } catch (NullPointerException e) {
        }
        return hashMap;
    }

    public String getNi() {
        return this.ni;
    }

    public String getSource() {
        return this.source;
    }

    public String getTokenAuth() {
        return this.tokenAuth;
    }

    /**
     * Returns the stored map itself, which is null for objects built from JSON.
     */
    public Map<String, String> getParams() {
        return this.params;
    }
}
