package com.google.android.gms.c;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

// Runs the wrapped listener on the given executor.
class d<TResult> implements e<TResult> {

	private final Executor a;
	private final Object b = new Object();
	private a<TResult> c;

	public d(@NonNull Executor executor,
	         @NonNull a<TResult> listener) {
		this.a = executor;
		this.c = listener;
	}

	@Override
	public void a(@NonNull final b<TResult> task) {
		synchronized (b) {
			if (c == null) {
				return;
			}
		}
		a.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (d.this.b) {
					if (d.this.c != null) {
						d.this.c.a(task);
					}
				}
			}
		});
	}
}
