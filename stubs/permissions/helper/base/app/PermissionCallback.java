// Stand-in for the runtime-permission helper library (not served): the answer to one check.
package permissions.helper.base.app;

public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onPermanentlyDenied();
}
