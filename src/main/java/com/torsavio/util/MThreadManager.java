package com.torsavio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread pool for background work (picture downloads, cache cleaning, audio). Idle threads
 * are reused and end after a minute unused.
 */
public class MThreadManager {

	private static MThreadManager threadManager;
	private ExecutorService mExecutor = Executors.newCachedThreadPool();

	private MThreadManager() {
	}

	public static synchronized MThreadManager getInstant() {
		if (threadManager == null) {
			threadManager = new MThreadManager();
		}
		return threadManager;
	}

	/**
	 * Runs runnable on a pool thread and returns at once.
	 */
	public void run(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
