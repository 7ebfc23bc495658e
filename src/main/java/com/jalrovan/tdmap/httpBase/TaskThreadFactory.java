/*
 * Names pool threads "AsyncHttpTask #1", "#2" and so on, from a counter that starts at 1. The
 * counter is atomic, so threads created at the same time get distinct numbers.
 */
package com.jalrovan.tdmap.httpBase;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
	final HttpAsyncTask task;
	private final AtomicInteger threadCount;

	TaskThreadFactory(HttpAsyncTask task) {
		this.task = task;
		this.threadCount = new AtomicInteger(1);
	}

	@Override
	public final Thread newThread(Runnable r) {
		return new Thread(r, "AsyncHttpTask #" + this.threadCount.getAndIncrement());
	}
}
