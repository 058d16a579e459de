package app.ads;

import android.content.Context;
import android.util.Log;

import i6.l_2;

import j6.n_2;

/**
 * A helper to handle AdServices SDK library can't be found in a device from NoClassDefFoundError.
 *
 */
public final class AdServicesLoader {
  public static final AdServicesLoader instance = new AdServicesLoader();

  // Return an instance of the AdServices managers, or null when the AdServices code is missing.
  public final Object loadAdServices(
      Context context, String tag, l_2 managerGetter) {
    n_2.e(context, "context");
    n_2.e(tag, "tag");
    n_2.e(managerGetter, "manager");

    Object manager = null;
    try {
      manager = managerGetter.j(context);
    } catch (NoClassDefFoundError e) {
      Log.d(
          tag,
          "Unable to find adservices code, check manifest for uses-library tag, versionS="
              + AdServicesInfo.instance.versionS());
    }
    return manager;
  }

  private AdServicesLoader() {}
}
