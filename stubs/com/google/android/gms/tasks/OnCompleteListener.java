// Stand-in for Play services Tasks' OnCompleteListener: not the real library (Play services can't be had
// here); only the member the app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
