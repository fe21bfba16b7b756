/*
 * Runs each pushed AbstractAsyncTask on one of four daemon threads named TaskManager; tasks beyond
 * four wait in the pool's queue, and perform posts start and result to the main thread.
 */
package com.tencent.snslib.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs pushed tasks on a pool of worker threads.
 */
public final class TaskManager {

	private static final int POOL_SIZE = 4;

	private static final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TaskManager");
			// Daemon threads do not keep the process's JVM alive.
			t.setDaemon(true);
			return t;
		}
	});

	private TaskManager() {
	}

	public static void push(final AbstractAsyncTask<?> task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				task.perform();
			}
		});
	}
}
