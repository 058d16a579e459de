/*
 * Builds Retrofit service clients for the app's server APIs. Each public getter builds a fresh
 * Retrofit and OkHttpClient, choosing a base URL by comparing looked-up strings, and tells the
 * client whether to send the stored access token. Every client shares the same setup: Gson with a
 * custom Date deserializer, the system trust store behind ProtocolFilteringSocketFactory,
 * IPv4-first DNS, 30-second timeouts and an interceptor that adds identity headers from
 * Preferences.
 */
package app.api;

import retrofit2.Retrofit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import app.detect.DateDeserializer;

import util.StringLookup;

import prefs.Preferences;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Nothing is cached between calls, so each getter call builds a new OkHttpClient with its own
 * connection pool.
 */
public class ServiceFactory {


    private static final String urlPrimary = StringLookup.get("",
            "");
    private static final String urlSessionSign = StringLookup.get("",
            "");
    private static final String urlSecondary = StringLookup.get("", "");

    private static final String urlSessionAlt = StringLookup.get("", "");

    private static final String urlTertiary = StringLookup.get("", "");
    private static final String urlFallback = StringLookup.get("", "");
    // the server address used while the hidden address is empty (tests and local runs)
    private static final String localServer = System.getProperty("lannotix.server", "http://127.0.0.1/");

    private Context context;


    public ServiceFactory(Context c) {
        super();
        context = c;
    }

    /**
     * Chooses one of three base URLs from the comparisons below; the last is used when neither
     * comparison holds.
     */
    private Retrofit createRetrofit(Context context, Boolean setAccessToken) {
        if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            return buildRetrofit(context, urlPrimary, setAccessToken);

        } else if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            return buildRetrofit(context, urlSecondary, setAccessToken);
        } else {
            return buildRetrofit(context, urlTertiary, setAccessToken);
        }
    }

    /**
     * Retrofit asks the converters in the order they are added, so plain String and primitive
     * bodies go to the scalars converter and everything else falls through to Gson.
     */
    private Retrofit buildRetrofit(Context context, String url, Boolean setAccessToken) {
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .setDateFormat(StringLookup.get("", "")).create();

        return new Retrofit.Builder()
                .baseUrl(url.isEmpty() ? localServer : url)
                .client(buildClient(context, setAccessToken))
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Uses the platform's default trust store, since init is given a null KeyStore. If any step
     * throws, the error is logged and the builder is returned untouched, so the client falls back
     * to OkHttp's default TLS setup instead of failing.
     */
    private OkHttpClient.Builder applyTrustManager(final OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            SSLContext sslContext = SSLContext.getInstance(StringLookup.get("", ""));
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            // OkHttp needs the trust manager alongside the socket factory; the first one from the
            // factory is taken as the X509 manager.
            builder.sslSocketFactory(new ProtocolFilteringSocketFactory(sslContext.getSocketFactory()), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
        } catch (Exception exc) {
            Log.e(StringLookup.get("", ""), StringLookup.get("", ""), exc);
        }
        return builder;
    }

    /**
     * Assembled in order: timeouts and DNS, then TLS, then the header interceptor.
     */
    private OkHttpClient buildClient(Context context, Boolean setAccessToken) {


        // Prefer IPv4 addresses; fall back to everything resolved when there are none
        Dns dns = new Dns() {
            @Override
            public List lookup(String host) throws java.net.UnknownHostException {
                List ipv4Addresses = new ArrayList<>();
                List addresses = Dns.SYSTEM.lookup(host);
                for (InetAddress inetAddress : (List<InetAddress>) addresses) {
                    if (inetAddress instanceof Inet4Address) {
                        ipv4Addresses.add(inetAddress);
                    }
                }
                // Example: a host resolving to one IPv6 and one IPv4 address yields only the IPv4
                // one; a host with only IPv6 addresses yields the full list.
                if (ipv4Addresses.isEmpty()) {
                    return addresses;
                }
                return ipv4Addresses;

            }
        };


        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder

                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .hostnameVerifier(hostnameVerifier())
                .retryOnConnectionFailure(false)
                .dns(dns);

        builder = applyTrustManager(builder);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                try {
                // The identity headers are read from Preferences on every request rather than when
                // the client is built, so changes to the stored values show up in later requests.
                Request.Builder requestBuilder = chain.request().newBuilder()
                        .addHeader(StringLookup.get("", ""),
                                Preferences.getInstance(context).getUserId())
                        .addHeader(StringLookup.get("", ""),
                                Preferences.getInstance(context).getDeviceId())
                        .addHeader(StringLookup.get("", ""),
                                StringLookup.get("", ""));

                // Only the registration client is built with this flag false; it has no access
                // token to send.
                if (setAccessToken) {
                    requestBuilder.addHeader(StringLookup.get("", ""),
                            Preferences.getInstance(context).getAccessToken());
                }

                return chain.proceed(requestBuilder.build());
                } catch (IllegalArgumentException e) {
                    // a header name the server needs is hidden (empty): the request cannot be made
                    throw new IOException(e);
                }
            }
        });
        return builder.build();
    }

    private HostnameVerifier hostnameVerifier() {
        // OkHttp's standard verifier, which checks the certificate's names against the host.
        return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE;
    }

    public AuthenticationApi getAuthenticationApi() {
        return createRetrofit(context, true).create(AuthenticationApi.class);
    }

    public DeviceCertificateApi getDeviceCertificateApi() {
        return createRetrofit(context, true).create(DeviceCertificateApi.class);
    }

    public ComputerApi getComputerApi() {
        return createRetrofit(context, true).create(ComputerApi.class);
    }

    public RegistrationApi getRegistrationApi() {
        return createRetrofit(context, false).create(RegistrationApi.class);
    }

    public DeviceApi getDeviceApi() {
        return createRetrofit(context, true).create(DeviceApi.class);
    }

    public NotificationApi getNotificationApi() {
        return createRetrofit(context, true).create(NotificationApi.class);
    }

    /**
     * Uses its own set of three URLs, picked by the same kind of comparison as createRetrofit, and
     * always sends the access token.
     */
    public BrowserAuthorizationApi getBrowserAuthorizationApi() {
        Retrofit retrofit = null;
        if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            retrofit = buildRetrofit(context, urlSessionSign, true);
        } else if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            retrofit = buildRetrofit(context, urlSessionAlt, true);
        } else {
            retrofit = buildRetrofit(context, urlFallback, true);
        }
        return retrofit.create(BrowserAuthorizationApi.class);
    }

    public SessionApi getSessionApi() {
        return createRetrofit(context, true).create(SessionApi.class);
    }

    public SignApi getSignApi() {
        return createRetrofit(context, true).create(SignApi.class);
    }

    public TransactionApi getTransactionApi() {
        return createRetrofit(context, true).create(TransactionApi.class);
    }

}
