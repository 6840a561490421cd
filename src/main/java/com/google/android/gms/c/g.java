package com.google.android.gms.c;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

final class g<TResult> extends b<TResult> {
	private final Object a = new Object();
	private final f<TResult> b = new f<>();
	private boolean c_3;
	private TResult d;
	private Exception e;

	private void c() {
		com.google.android.gms.common.internal.c.a(
				!c_3,
				"Task is already complete");
	}

	private void d() {
		synchronized (a) {
			if (!c_3) {
				return;
			}
		}
		b.a(this);
	}

	@Override
	@NonNull
	public b<TResult> a(
			@NonNull Executor executor, @NonNull a<TResult> listener) {
		b.a(new d<TResult>(executor, listener));
		d();
		return this;
	}

	public void a(@NonNull Exception e) {
		com.google.android.gms.common.internal.c.a(e, "Exception must not be null");
		synchronized (a) {
			c();
			c_3 = true;
			this.e = e;
		}
		b.a(this);
	}

	public void a(TResult result) {
		synchronized (a) {
			c();
			c_3 = true;
			this.d = result;
		}
		b.a(this);
	}

	@Override
	public boolean a() {
		synchronized (a) {
			return c_3 && e == null;
		}
	}

	@Nullable
	@Override
	public Exception b() {
		synchronized (a) {
			return e;
		}
	}

	public boolean b(@NonNull Exception e) {
		com.google.android.gms.common.internal.c.a(e, "Exception must not be null");
		synchronized (a) {
			if (c_3) {
				return false;
			}
			c_3 = true;
			this.e = e;
		}
		b.a(this);
		return true;
	}
}
