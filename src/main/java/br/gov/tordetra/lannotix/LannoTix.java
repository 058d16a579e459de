/*
 * Application subclass that initialises process-wide libraries at startup and hands out shared
 * objects through static getters. The constructor stores a weak reference to the instance, which
 * lets getContext serve static callers. getServiceFactory builds a ServiceFactory from that
 * context, and the three API getters cache what it returns on first use. The class also registers
 * itself for activity lifecycle callbacks and counts started activities, logging when the count
 * rises to one or falls to zero.
 */
package br.gov.tordetra.lannotix;


import app.api.DeviceApi;
import app.api.DeviceCertificateApi;
import app.api.RegistrationApi;
import app.api.ServiceFactory;
import app.security.CertificateManager;

import util.Logger;
import util.StringLookup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.notifications.ExpirationCheckerService;

import com.orm.SugarContext;

import java.lang.ref.WeakReference;

import com.google.android.gms.security.ProviderInstaller;

import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import com.google.firebase.FirebaseApp;

public class LannoTix extends Application implements Application.ActivityLifecycleCallbacks {

    public LannoTix() {
        // The framework creates the Application before onCreate runs, so getContext works from
        // then on, and the weak reference does not itself keep the instance alive.
        contextRef = new WeakReference<>(this);
    }

    private static Device device;

    /**
     * Loads the first stored Device once and keeps it. If none is stored, the result is null and
     * the next call queries again.
     */
    public static Device getDevice() {
        if (device == null) {
            device = Device.get();
        }
        return device;
    }

    private static CertificateManager sessionManager;

    /**
     * Created on first call and then shared by every caller for the life of the process.
     */
    public static CertificateManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new CertificateManager();
        }

        return sessionManager;
    }


    private static WeakReference contextRef;

    private static ServiceFactory serviceFactory;

    private static DeviceCertificateApi deviceCertificateApi;

    /**
     * The first call may also create the ServiceFactory; later calls return the cached instance.
     */
    public static DeviceCertificateApi getDeviceCertificateApi() {
        if (deviceCertificateApi == null) {
            deviceCertificateApi = getServiceFactory().getDeviceCertificateApi();
        }
        return deviceCertificateApi;
    }


    private static RegistrationApi registrationApi;

    public static RegistrationApi getRegistrationApi() {
        if (registrationApi == null) {
            registrationApi = getServiceFactory().getRegistrationApi();
        }
        return registrationApi;
    }

    private static DeviceApi deviceApi;

    public static DeviceApi getDeviceApi() {
        if (deviceApi == null) {
            deviceApi = getServiceFactory().getDeviceApi();
        }
        return deviceApi;
    }

    /**
     * Depends on getContext returning the application, so it must not run before the instance has
     * been constructed.
     */
    private static ServiceFactory getServiceFactory() {
        if (serviceFactory == null) {
            serviceFactory = new ServiceFactory(getContext());
        }

        return serviceFactory;
    }


    public static Context getContext() {
        return (Context) contextRef.get();
    }

    /**
     * Activities started and not yet stopped, leaving out the stop and start pairs caused by
     * configuration changes.
     */
    private int activityCount = 0;

    private boolean changingConfigurations = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // After a stop caused by a configuration change, the recreated activity's start is
        // skipped, which matches the decrement that stop also skipped.
        if (!changingConfigurations) {
            // A count moving from 0 to 1 is the first visible activity.
            if (++activityCount == 1) {
                Logger.log(StringLookup.lookup("", ""));
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Assigns and tests the flag in one step. Example: one activity is rotated, its stop sees
        // true and leaves the count at 1, then the following start is skipped, so the count stays
        // at 1.
        if (!(changingConfigurations = activity.isChangingConfigurations())) {
            // Zero means no started activity remains.
            if (--activityCount == 0) {
                Logger.log(StringLookup.lookup("", ""));
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // Until this registration, the lifecycle methods above receive no calls.
        registerActivityLifecycleCallbacks(this);

        // Sugar must be initialised before any SugarRecord model, such as Device or Certificate,
        // is read or saved.
        SugarContext.init(this);

        ExpirationCheckerService.scheduleDailyCheck(this);

        try {
            // Asks Google Play services to update the security provider. If Play services are
            // missing or need repair, startup continues with the provider already present.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // failures here are ignored
        }

        FirebaseApp.initializeApp(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes Sugar's database context. Android calls onTerminate only in emulated process
        // environments.
        SugarContext.terminate();
    }
}
