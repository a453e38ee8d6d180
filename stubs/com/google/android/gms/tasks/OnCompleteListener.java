/*
 * Stand-in for Play services' com.google.android.gms.tasks.OnCompleteListener (Play services are
 * not served).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
