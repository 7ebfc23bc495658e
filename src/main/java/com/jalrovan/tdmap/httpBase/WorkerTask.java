/*
 * Callable run by the pool: it marks its task started, lowers the thread to background priority,
 * runs doInBackground with the parameters execute stored, and posts the result to the handler.
 */
package com.jalrovan.tdmap.httpBase;

import android.os.Process;

@SuppressWarnings("rawtypes")
final class WorkerTask extends HttpAsyncTask.Worker {
	final HttpAsyncTask task;

	WorkerTask(HttpAsyncTask task) {
		this.task = task;
	}

	@Override
	public final Object call() {
		this.task.taskStarted.set(true);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return (this.task.postResult(this.task.doInBackground(this.params)));
	}
}
