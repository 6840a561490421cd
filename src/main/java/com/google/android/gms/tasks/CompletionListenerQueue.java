/*
 * Keeps the listeners waiting on one task and, when flushed, removes and calls them in the order
 * they were added, so each added entry runs once. One lock guards both the queue and the draining
 * flag.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

class CompletionListenerQueue<TResult> {
	private final Object mLock = new Object();
	private Queue<CompletionListener<TResult>> mQueue;
	private boolean mFlushing;

	// Drains the queued listeners; a call made while already draining returns at once.
	public void flush(@NonNull Task<TResult> task) {
		synchronized (mLock) {
			if (mQueue == null || mFlushing) {
				return;
			}
			mFlushing = true;
		}

		while (true) {
			CompletionListener<TResult> listener;
			synchronized (mLock) {
				listener = mQueue.poll();
				if (listener == null) {
					mFlushing = false;
					break;
				}
			}
			// Called with the lock released, so a listener may add to this queue; the loop then
			// polls those additions too.
			listener.onComplete(task);
		}
	}

	public void add(@NonNull CompletionListener<TResult> listener) {
		synchronized (mLock) {
			if (mQueue == null) {
				mQueue = new ArrayDeque<>();
			}
			mQueue.add(listener);
		}
	}
}
