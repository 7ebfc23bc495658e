package com.jalrovan.tdmap.httpBase;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs the worker and, when it ends without having started (cancelled early), still posts a
 * result so the task's callbacks run once.
 */
@SuppressWarnings("rawtypes")
final class TaskFuture extends FutureTask {
	final HttpAsyncTask task;

	@SuppressWarnings("unchecked")
	TaskFuture(HttpAsyncTask task, HttpAsyncTask.Worker worker) {
		super(worker);
		this.task = task;
	}

	@Override
	protected final void done() {
		try {
			task.postResultIfNotInvoked(get());
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			task.postResultIfNotInvoked(null);
		}
	}
}
