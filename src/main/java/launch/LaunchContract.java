/*
 * Turns an input into a launch Intent, and turns the returned Intent and result code into an
 * output.
 */
package launch;

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;

import android.content.Intent;

import android.content.Context;

public abstract class LaunchContract<I, O> {
	public abstract Intent createIntent(Context activity_f, I i);

	public abstract O parseResult(Intent intent, int resultCode);

	/**
	 * Defaults to no synchronous result.
	 */
	public SynchronousResult<O> getSynchronousResult(Context activity_f, I i) {
		return null;
	}
}
