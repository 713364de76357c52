package launch;

import result.ImmediateResult;

import android.content.Intent;

import androidx.fragment.app.z_2;

public abstract class LaunchContract<I, O> {
	public abstract Intent createIntent(z_2 activity_f, I i);

	public abstract O parseResult(Intent intent, int resultCode);

	public ImmediateResult getSynchronousResult(z_2 activity_f, I i) {
		return null;
	}
}
