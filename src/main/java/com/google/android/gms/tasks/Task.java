/*
 * Read side of an asynchronous result: whether it succeeded, its error, and completion listeners.
 * This base class refuses listeners by throwing UnsupportedOperationException unless a subclass
 * overrides the method.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
  @NonNull
  public Task<TResult> addOnCompleteListener(
      @NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener) {
    throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
  }

  public abstract boolean isSuccessful();

  @Nullable
  public abstract Exception getException();
}
