/*
 * Receives the result of an asynchronous token request and stores it in
 * MyFirebaseMessagingService.token only when the task succeeded with a non-null result; otherwise
 * it only logs.
 */
package fr.alvatix.aviation;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class FirebaseTokenListener implements OnCompleteListener<String> {
    @Override
    public final void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("LoadingScreenActivity", "FirebaseInstanceId failed", task.getException());
        } else if (task.getResult() == null) {
            Log.w("LoadingScreenActivity", "Task result is null");
        } else {
            Log.d("LoadingScreenActivity", "Retrieve firebase token");
            MyFirebaseMessagingService.token = (String) task.getResult();
        }
    }
}
