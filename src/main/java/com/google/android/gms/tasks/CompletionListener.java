/*
 * Internal callback a task calls with itself once it has completed.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

interface CompletionListener<TResult> {
  void onComplete(@NonNull Task<TResult> task);
}
