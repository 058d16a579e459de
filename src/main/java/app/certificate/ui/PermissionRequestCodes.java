package app.certificate.ui;

/** Request codes of the permission requests made from the emission pages. */
public final class PermissionRequestCodes {

    public static final int STORAGE_REQUEST = 5;

    private PermissionRequestCodes() {
    }
}
