package com.google.android.gms.c;

import android.support.annotation.NonNull;

public interface a<TResult> {
  void a(@NonNull b<TResult> task);
}
