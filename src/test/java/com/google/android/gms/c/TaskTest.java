package com.google.android.gms.c;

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
 * Job 15: a result or an error set on a task source reaches its task's listeners, on their executors.
 */
public class TaskTest {

	// an executor that keeps its work until run
	private static class QueuedExecutor implements Executor {
		final List<Runnable> mQueue = new ArrayList<>();

		@Override
		public void execute(final Runnable command) {
			mQueue.add(command);
		}

		void runAll() {
			for (Runnable runnable : mQueue) {
				runnable.run();
			}
			mQueue.clear();
		}
	}

	@Test
	public void aResultReachesEachListenerOnItsExecutorAndASecondIsRefused() {
		c<String> source = new c<>();
		final List<String> heard = new ArrayList<>();
		QueuedExecutor executor = new QueuedExecutor();
		source.a().a(executor, new a<String>() {
			@Override
			public void a(final b<String> task) {
				heard.add("first " + task.a());
			}
		});

		source.a("done");
		assertTrue(heard.isEmpty());
		executor.runAll();
		assertEquals(1, heard.size());

		// a listener added after the result still hears it
		source.a().a(executor, new a<String>() {
			@Override
			public void a(final b<String> task) {
				heard.add("second " + task.a());
			}
		});
		executor.runAll();
		assertEquals("[first true, second true]", heard.toString());
		assertNull(source.a().b());

		try {
			source.a("again");
			fail();
		} catch (IllegalStateException expected) {
		}
		assertFalse(source.b(new Exception("late")));
	}

	@Test
	public void anErrorReachesTheListener() {
		c<String> source = new c<>();
		final List<Exception> heard = new ArrayList<>();
		source.a().a(new QueuedExecutor() {
			@Override
			public void execute(final Runnable command) {
				command.run();
			}
		}, new a<String>() {
			@Override
			public void a(final b<String> task) {
				assertFalse(task.a());
				heard.add(task.b());
			}
		});
		Exception error = new Exception("failed");
		assertTrue(source.b(error));
		assertEquals(1, heard.size());
		assertSame(error, heard.get(0));
		try {
			source.a((Exception) null);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
