/*
 * Producer side of a task. It owns one TaskImpl, hands out that same instance as its Task, and
 * completes it with a result or an error.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public class TaskCompletionSource<TResult> {
  private final TaskImpl<TResult> mTask = new TaskImpl<>();

  @NonNull
  public Task<TResult> getTask() {
    return mTask;
  }

  public void setException(@NonNull Exception e) {
    mTask.setException(e);
  }

  public void setResult(TResult result) {
    mTask.setResult(result);
  }

  public boolean trySetException(@NonNull Exception e) {
    return mTask.trySetException(e);
  }
}
