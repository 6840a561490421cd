package com.google.android.gms.c;

import android.support.annotation.NonNull;

interface e<TResult> {
  void a(@NonNull b<TResult> task);
}
