/*
 * Requests runtime permissions for an activity after dropping POST_NOTIFICATIONS on SDK levels
 * below 33. On M and later it hands the remaining list to Activity.requestPermissions. Earlier, it
 * posts a task to the main looper that checks each permission with the package manager. That task
 * reports the results through the activity's onRequestPermissionsResult, so the activity must
 * implement that callback interface.
 */
package app.compat;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;


public abstract class PermissionRequests extends ContextCompat {
    public static void requestPermissions(Activity fragment, final String[] permissions, final int requestCode) {
        // Indices of entries to drop: for example {CAMERA, POST_NOTIFICATIONS} on SDK 32 gives
        // {1}, leaving {CAMERA}.
        Set<Integer> filteredIndices = new HashSet<Integer>();
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.isEmpty(permissions[i])) {
                throw new IllegalArgumentException("Permission request for permissions "
                        + Arrays.toString(permissions) + " must not contain null or empty values");
            }
            // The notification permission is left out when it is not supported
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                filteredIndices.add(i);
            }
        }
          final int filteredIndicesSize = filteredIndices.size();
        String[] filteredPermissions;
        if (filteredIndicesSize > 0) {
            filteredPermissions = new String[permissions.length - filteredIndicesSize];
        } else {
            filteredPermissions = permissions;
        }
        if (filteredIndicesSize > 0) {
            // If every entry was dropped, nothing is requested and no callback is ever delivered.
            if (filteredIndicesSize == permissions.length) {
                return;
            }
            final int end = permissions.length;
            // filteredIndex advances only for kept entries, so the survivors keep their order and
            // exactly fill the shorter array.
            for (int i = 0, filteredIndex = 0; i < end; i++) {
                if (!filteredIndices.contains(i)) {
                    filteredPermissions[filteredIndex] = permissions[i];
                    filteredIndex++;
                }
            }
        }
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(filteredPermissions, requestCode);
        } else {
            // Posting instead of calling directly makes the result arrive later, as a real request
            // would; each result is PERMISSION_GRANTED or PERMISSION_DENIED from checkPermission.
            Handler handler = new Handler(Looper.getMainLooper());
            final String[] requested = filteredPermissions;
            handler.post(() -> {
                int[] grantResults = new int[requested.length];
                for (int i = 0; i < requested.length; i++) {
                    grantResults[i] = fragment.getPackageManager().checkPermission(requested[i], fragment.getPackageName());
                }
                ((ActivityCompat.OnRequestPermissionsResultCallback) fragment).onRequestPermissionsResult(requestCode, requested, grantResults);
            });
        }
    }
}
