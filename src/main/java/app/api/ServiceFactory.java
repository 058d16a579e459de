package app.api;

import H8.G;

import N6.B_2;
import N6.D_2;
import N6.q_2;
import N6.w_2;
import N6.z_2;

import app.detect.DateDeserializer;

import app.util.StringLookup;

import app.storage.Preferences;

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

public class ServiceFactory {


    private static final String urlPrimary = StringLookup.get("",
            "");
    private static final String urlSessionSign = StringLookup.get("",
            "");
    private static final String urlSecondary = StringLookup.get("", "");

    private static final String urlSessionAlt = StringLookup.get("", "");

    private static final String urlTertiary = StringLookup.get("", "");
    private static final String urlFallback = StringLookup.get("", "");

    private Context context;


    public ServiceFactory(Context c) {
        super();
        context = c;
    }

    private G createRetrofit(Context context, Boolean setAccessToken) {
        if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            return buildRetrofit(context, urlPrimary, setAccessToken);

        } else if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            return buildRetrofit(context, urlSecondary, setAccessToken);
        } else {
            return buildRetrofit(context, urlTertiary, setAccessToken);
        }
    }

    private G buildRetrofit(Context context, String url, Boolean setAccessToken) {
        z4.d_2 objectService = new z4.e_2()
                .c(Date.class, new DateDeserializer())
                .d(StringLookup.get("", "")).b();

        return new G.b_2()
                .c(url)
                .f(buildClient(context, setAccessToken))
                .a(J8.k_2.f())
                .a(I8.a_2.f(objectService))
                .d();
    }

    private z_2.a_2 applyTrustManager(final z_2.a_2 builder) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance(StringLookup.get("", ""));
            sc.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            builder.L(new ProtocolFilteringSocketFactory(sc.getSocketFactory()), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
        } catch (Exception exc) {
            Log.e(StringLookup.get("", ""), StringLookup.get("", ""), exc);
        }
        return builder;
    }

    private z_2 buildClient(Context context, Boolean setAccessToken) {


        // Prefer IPv4 addresses; fall back to everything resolved when there are none
        q_2 dns = new q_2() {
            @Override
            public List a(String host) {
                List nAddresses = new ArrayList<>();
                List addresses = q_2.b.a(host);
                for (InetAddress inetAddress : (List<InetAddress>) addresses) {
                    if (inetAddress instanceof Inet4Address) {
                        nAddresses.add(inetAddress);
                    }
                }
                if (nAddresses.isEmpty()) {
                    return addresses;
                }
                return nAddresses;

            }
        };


        z_2.a_2 builder = new z_2.a_2();

        builder

                .J(30, TimeUnit.SECONDS)
                .M(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .I(hostnameVerifier())
                .K(false)
                .d(dns);

        builder = applyTrustManager(builder);
        builder.a(new w_2() {
            @Override
            public D_2 intercept(w_2.a_2 chain) throws IOException {
                B_2.a_2 requestBuilder = chain.c().h()
                        .b(StringLookup.get("", ""),
                                Preferences.getInstance(context).getUserId())
                        .b(StringLookup.get("", ""),
                                Preferences.getInstance(context).getDeviceId())
                        .b(StringLookup.get("", ""),
                                StringLookup.get("", ""));

                if (setAccessToken) {
                    requestBuilder.b(StringLookup.get("", ""),
                            Preferences.getInstance(context).getAccessToken());
                }

                D_2 response = chain.a(requestBuilder.a());
                return response;
            }
        });
        return builder.b();
    }

    private HostnameVerifier hostnameVerifier() {
        return Z6.d_2.a;
    }

    public AuthenticationApi getAccountService() {
        return createRetrofit(context, true).b(AuthenticationApi.class);
    }

    public DeviceCertificateApi getDeviceService() {
        return createRetrofit(context, true).b(DeviceCertificateApi.class);
    }

    public ComputerApi getCertificateService() {
        return createRetrofit(context, true).b(ComputerApi.class);
    }

    public RegistrationApi getTokenService() {
        return createRetrofit(context, false).b(RegistrationApi.class);
    }

    public DeviceApi getPaymentService() {
        return createRetrofit(context, true).b(DeviceApi.class);
    }

    public NotificationApi getStatusService() {
        return createRetrofit(context, true).b(NotificationApi.class);
    }

    public BrowserAuthorizationApi getSignService() {
        G builder = null;
        if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            builder = buildRetrofit(context, urlSessionSign, true);
        } else if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
            builder = buildRetrofit(context, urlSessionAlt, true);
        } else {
            builder = buildRetrofit(context, urlFallback, true);
        }
        return builder.b(BrowserAuthorizationApi.class);
    }

    public SessionApi getSessionService() {
        return createRetrofit(context, true).b(SessionApi.class);
    }

    public SignApi getSignApi() {
        return createRetrofit(context, true).b(SignApi.class);
    }

    public TransactionApi getTransactionApi() {
        return createRetrofit(context, true).b(TransactionApi.class);
    }

}
