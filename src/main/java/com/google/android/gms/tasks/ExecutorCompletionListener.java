/*
 * Adapts a public OnCompleteListener to the internal callback. Each completion is posted to the
 * executor as a Runnable, so the listener runs on that executor's thread, or at once if the
 * executor runs work inline. The wrapped listener is called while this wrapper's own lock is held.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

// Runs the wrapped listener on the given executor.
class ExecutorCompletionListener<TResult> implements CompletionListener<TResult> {

	private final Executor mExecutor;
	private final Object mLock = new Object();
	private OnCompleteListener<TResult> mListener;

	public ExecutorCompletionListener(@NonNull Executor executor,
	         @NonNull OnCompleteListener<TResult> listener) {
		mExecutor = executor;
		mListener = listener;
	}

	@Override
	public void onComplete(@NonNull final Task<TResult> task) {
		synchronized (mLock) {
			if (mListener == null) {
				return;
			}
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					if (mListener != null) {
						mListener.onComplete(task);
					}
				}
			}
		});
	}
}
