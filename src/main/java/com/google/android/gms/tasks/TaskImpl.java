/*
 * Holds one task's outcome, which can be set only once, and the listeners waiting for it. Each
 * completing method records the outcome under mLock and then flushes the listener queue. A
 * listener added after completion is flushed at once, so every listener runs once whichever comes
 * first. mLock is released before the queue is touched, so the two locks are never held together.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

final class TaskImpl<TResult> extends Task<TResult> {
	private final Object mLock = new Object();
	private final CompletionListenerQueue<TResult> mListenerQueue = new CompletionListenerQueue<>();
	private boolean mComplete;
	private TResult mResult;
	private Exception mException;

	private void checkNotComplete() {
		Preconditions.checkState(
				!mComplete,
				"Task is already complete");
	}

	private void flushIfComplete() {
		synchronized (mLock) {
			if (!mComplete) {
				return;
			}
		}
		mListenerQueue.flush(this);
	}

	@Override
	@NonNull
	public Task<TResult> addOnCompleteListener(
			@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener) {
		// Adding before checking matters: checking first could miss a completion that flushes
		// between the check and the add, and this listener would then never run.
		mListenerQueue.add(new ExecutorCompletionListener<TResult>(executor, listener));
		flushIfComplete();
		return this;
	}

	public void setException(@NonNull Exception e) {
		Preconditions.checkNotNull(e, "Exception must not be null");
		synchronized (mLock) {
			checkNotComplete();
			mComplete = true;
			mException = e;
		}
		mListenerQueue.flush(this);
	}

	public void setResult(TResult result) {
		synchronized (mLock) {
			checkNotComplete();
			mComplete = true;
			mResult = result;
		}
		mListenerQueue.flush(this);
	}

	@Override
	public boolean isSuccessful() {
		synchronized (mLock) {
			return mComplete && mException == null;
		}
	}

	@Nullable
	@Override
	public Exception getException() {
		synchronized (mLock) {
			return mException;
		}
	}

	public boolean trySetException(@NonNull Exception e) {
		Preconditions.checkNotNull(e, "Exception must not be null");
		synchronized (mLock) {
			if (mComplete) {
				return false;
			}
			mComplete = true;
			mException = e;
		}
		mListenerQueue.flush(this);
		return true;
	}
}
