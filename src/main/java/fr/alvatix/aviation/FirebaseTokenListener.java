package fr.alvatix.aviation;

import android.util.Log;

public final class FirebaseTokenListener implements C0.d_2 {
    @Override
    public final void a(C0.r_2 task) {
        if (!task.h()) {
            Log.w("LoadingScreenActivity", "FirebaseInstanceId failed", task.e());
        } else if (task.f() == null) {
            Log.w("LoadingScreenActivity", "Task result is null");
        } else {
            Log.d("LoadingScreenActivity", "Retrieve firebase token");
            MyFirebaseMessagingService.token = (String) task.f();
        }
    }
}
