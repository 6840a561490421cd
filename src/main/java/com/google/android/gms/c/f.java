package com.google.android.gms.c;

import android.support.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

class f<TResult> {
	private final Object a = new Object();
	private Queue<e<TResult>> b;
	private boolean c;

	// Drains the queued listeners; a call made while already draining returns at once.
	public void a(@NonNull b<TResult> task) {
		synchronized (a) {
			if (b == null || c) {
				return;
			}
			c = true;
		}

		while (true) {
			e<TResult> listener;
			synchronized (a) {
				listener = b.poll();
				if (listener == null) {
					c = false;
					break;
				}
			}
			listener.a(task);
		}
	}

	public void a(@NonNull e<TResult> listener) {
		synchronized (a) {
			if (b == null) {
				b = new ArrayDeque<>();
			}
			b.add(listener);
		}
	}
}
