package com.google.android.gms.c;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

public abstract class b<TResult> {
  @NonNull
  public b<TResult> a(
      @NonNull Executor executor, @NonNull a<TResult> listener) {
    throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
  }

  public abstract boolean a();

  @Nullable
  public abstract Exception b();
}
