// Stand-in for the services library's precondition checks that com.google.android.gms.tasks.TaskImpl calls.
package com.google.android.gms.common.internal;

public final class c {

	private c() {
	}

	// check a state
	public static void a(final boolean expression, final Object errorMessage) {
		if (!expression) {
			throw new IllegalStateException(String.valueOf(errorMessage));
		}
	}

	// check a reference is not null
	public static <T> T a(final T reference, final Object errorMessage) {
		if (reference == null) {
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}
}
