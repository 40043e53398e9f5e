// Stand-in for the runtime-permission helper library (not served): an activity base that checks
// and requests permissions and answers through a PermissionCallback.
package permissions.helper.base.app;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {
    private PermissionCallback pendingCallback;

    /** Answers at once when every permission is held; otherwise asks the user for the rest. */
    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        String[] missing = PermissionRequest.missing(this, permissions);
        if (missing.length == 0) {
            callback.onGranted();
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(this, missing, PermissionRequest.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = pendingCallback;
        if (requestCode == PermissionRequest.REQUEST_CODE && callback != null) {
            pendingCallback = null;
            PermissionRequest.answer(this, permissions, grantResults, callback);
        }
    }

    public void openAppSettings(Activity activity) {
        PermissionRequest.openAppSettings(activity);
    }
}
