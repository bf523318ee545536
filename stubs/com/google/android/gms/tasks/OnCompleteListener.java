/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks), used with the
 * Task stand-in.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
