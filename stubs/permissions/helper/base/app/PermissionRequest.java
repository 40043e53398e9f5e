// Stand-in for the runtime-permission helper library (not served): the check and the answer that
// its activity and fragment bases share.
package permissions.helper.base.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

final class PermissionRequest {
    static final int REQUEST_CODE = 4711;

    private PermissionRequest() {
    }

    /** The permissions of the list that the app does not hold yet. */
    static String[] missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * All granted answers granted. A denial the system would no longer ask about (no rationale to
     * show) is permanent; any other denial is a plain one.
     */
    static void answer(Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback) {
        boolean denied = permissions.length == 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    callback.onPermanentlyDenied();
                    return;
                }
                denied = true;
            }
        }
        if (denied) {
            callback.onDenied();
        } else {
            callback.onGranted();
        }
    }

    static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
