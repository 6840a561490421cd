package com.google.android.gms.c;

import android.support.annotation.NonNull;

public class c<TResult> {
  private final g<TResult> a = new g<>();

  @NonNull
  public b<TResult> a() {
    return a;
  }

  public void a(@NonNull Exception e) {
    a.a(e);
  }

  public void a(TResult result) {
    a.a(result);
  }

  public boolean b(@NonNull Exception e) {
    return a.b(e);
  }
}
