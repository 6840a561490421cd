/*
 * Drives a task through its source with executors the test controls. It checks when listeners run,
 * that a listener added after completion still runs, and how a second completion is refused.
 */
package com.google.android.gms.tasks;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A result or an error set on a task source reaches its task's listeners, on their executors.
 */
public class TaskTest {

	// an executor that keeps its work until run
	private static class QueuedExecutor implements Executor {
		final List<Runnable> mQueue = new ArrayList<>();

		@Override
		public void execute(final Runnable command) {
			mQueue.add(command);
		}

		/**
		 * Runs the held work in order, then clears it so a later call does not run it again.
		 */
		void runAll() {
			for (Runnable runnable : mQueue) {
				runnable.run();
			}
			mQueue.clear();
		}
	}

	@Test
	public void aResultReachesEachListenerOnItsExecutorAndASecondIsRefused() {
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		final List<String> heard = new ArrayList<>();
		QueuedExecutor executor = new QueuedExecutor();
		source.getTask().addOnCompleteListener(executor, new OnCompleteListener<String>() {
			@Override
			public void onComplete(final Task<String> task) {
				heard.add("first " + task.isSuccessful());
			}
		});

		source.setResult("done");
		// The listener's work waits in the executor until runAll.
		assertTrue(heard.isEmpty());
		executor.runAll();
		assertEquals(1, heard.size());

		// a listener added after the result still hears it
		source.getTask().addOnCompleteListener(executor, new OnCompleteListener<String>() {
			@Override
			public void onComplete(final Task<String> task) {
				heard.add("second " + task.isSuccessful());
			}
		});
		// Only the second listener is posted now, since the first left the queue when it ran.
		executor.runAll();
		assertEquals("[first true, second true]", heard.toString());
		assertNull(source.getTask().getException());

		try {
			// The task is already complete, so this throws IllegalStateException.
			source.setResult("again");
			fail();
		} catch (IllegalStateException expected) {
		}
		// trySetException reports the same refusal by returning false instead of throwing.
		assertFalse(source.trySetException(new Exception("late")));
	}

	@Test
	public void anErrorReachesTheListener() {
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		final List<Exception> heard = new ArrayList<>();
		// Runs each command at once, so the listener fires inside trySetException.
		source.getTask().addOnCompleteListener(new QueuedExecutor() {
			@Override
			public void execute(final Runnable command) {
				command.run();
			}
		}, new OnCompleteListener<String>() {
			@Override
			public void onComplete(final Task<String> task) {
				assertFalse(task.isSuccessful());
				heard.add(task.getException());
			}
		});
		Exception error = new Exception("failed");
		assertTrue(source.trySetException(error));
		assertEquals(1, heard.size());
		assertSame(error, heard.get(0));
		try {
			// The null check comes before the completion check, so this throws
			// NullPointerException even though the task is already complete.
			source.setException(null);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
