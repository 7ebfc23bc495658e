/*
 * Base class that works like AsyncTask. execute runs onPreExecute on the caller's thread, then
 * submits a FutureTask wrapping a WorkerTask to one executor shared by all instances. WorkerTask
 * calls doInBackground on a pool thread and posts the result through a static Handler. That
 * handler's handleMessage calls onPostExecute or onCancelled and then marks the task FINISHED.
 * Status moves from PENDING to RUNNING in execute, and to FINISHED only on the handler's thread.
 */
package com.jalrovan.tdmap.httpBase;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * 类似AsyncTask的异步任务：在共享线程池中执行{@link #doInBackground(Object...)}，
 * 并通过Handler将结果交给{@link #onPostExecute(Object)}，任务被取消时改为调用{@link #onCancelled()}。
 * {@link #execute(Object...)} 只能调用一次.
 */
public abstract class HttpAsyncTask {
	private static final int MESSAGE_POST_RESULT = 0x1;

	private static final int MESSAGE_POST_PROGRESS = 0x2;

	private static volatile Executor sExecutor = null;

	private final Worker worker;

	private final FutureTask future;

	/**
	 * 指定该任务的当前状态 {@link HttpAsyncTask#getStatus()}.
	 */
	public enum Status {
		/**
		 * 表明任务尚未执行
		 */
		PENDING,
		/**
		 * 表明有任务在执行
		 */
		RUNNING,
		/**
		 * 表明任务已经结束
		 */
		FINISHED,
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that initializes this class, and result callbacks run on that thread.
	 */
	private static final MessageHandler handler = new MessageHandler();

	private volatile Status status = Status.PENDING;

	/**
	 * Set by WorkerTask when call begins, so postResultIfNotInvoked can tell whether a result was
	 * already posted.
	 */
	final AtomicBoolean taskStarted = new AtomicBoolean();

	public HttpAsyncTask() {
		// Only a constructor that finds no pool builds one. With 3 core threads and a queue of 10,
		// a fourth thread starts only when 3 are busy and 10 tasks wait. Once there are 128
		// threads and the queue is full, the default policy rejects the task with
		// RejectedExecutionException.
		if (sExecutor == null) {
			/*
			 * 核心线程数3，最大线程数128，空闲线程1秒后回收，等待队列容量10
			 */
			final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), new TaskThreadFactory(
					this));
			sExecutor = executor;
		}
		worker = new WorkerTask(this);
		future = new TaskFuture(this, worker);
	}

	/**
	 * 收到进度消息时调用，默认为空实现
	 */
	protected static void onProgressUpdate() {
	}

	/**
	 * 指定任务的当前状态
	 * 
	 * @return 当前的状态
	 * @see HttpAsyncTask.Status
	 */
	protected final Status getStatus() {
		return status;
	}

	/**
	 * 在后台线程中执行任务
	 * 
	 * @param params
	 *            传给{@link #execute(Object...)}的参数
	 * @return 结果，由{@link #onPostExecute(Object)}收到
	 * @see #onPostExecute
	 */
	protected abstract Object doInBackground(Object... params);

	/**
	 * 在{@link #doInBackground}执行后，若任务没有被取消，由Handler调用。
	 * 
	 * @param result
	 *            {@link #doInBackground}返回的结果
	 * 
	 * @see #onPreExecute
	 * @see #doInBackground
	 * @see #onCancelled()
	 */
	protected void onPostExecute(Object result) {
	}

	/**
	 * 在{@link #doInBackground}被提交执行之前，在调用execute的线程中运行。
	 * 
	 * @see #onPostExecute
	 * @see #doInBackground
	 */
	protected void onPreExecute() {
	}

	/**
	 * <p>
	 * 执行任务与指定的参数。
	 * 
	 * 这个方法调用{@link #onPreExecute()}, 然后在线程池中以args调用{@link #doInBackground}，
	 * 结果交给{@link #onPostExecute}。线程池不存在时不执行。
	 * @return 该任务
	 * @exception IllegalStateException 任务正在执行或已经执行过
	 * @see #onPreExecute()
	 * @see #doInBackground
	 * @see #onPostExecute
	 */
	protected final HttpAsyncTask execute(Object... args) {
		final Executor executor = sExecutor;
		if (executor == null)
			return this;
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}
		// The status becomes RUNNING before onPreExecute and submission, so a second execute, even
		// one made from onPreExecute, throws.
		status = Status.RUNNING;
		onPreExecute();

		// params must be set before the future is submitted, so that the pool thread reads them in
		// WorkerTask.call.
		worker.params = args;
		executor.execute(future);

		return this;
	}

	/**
	 * 任务被取消时，代替{@link #onPostExecute(Object)}被调用.
	 * 
	 * @see #isCancelled()
	 */
	protected void onCancelled() {
	}

	/**
	 * @return true 这个任务被取消，否则false
	 * 
	 * @see #cancel()
	 */
	protected final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * <p>
	 * 尝试取消执行此任务。当任务已完成或已经取消时，这次尝试将会失败。
	 * 已经在运行的线程不会被中断。
	 * 
	 * @return false 如果不能被取消，通常是因为它已经被完成。否则为true.
	 * 
	 * @see #isCancelled()
	 * @see #onCancelled()
	 */
	protected final boolean cancel() {
		// With false, the running thread is not interrupted: doInBackground still finishes and
		// posts its result, and the handler then calls onCancelled instead of onPostExecute.
		return future.cancel(false);
	}

	Object postResult(Object result) {
		// The result is wrapped in a TaskMessage whose data array has one element. Returning the
		// result lets WorkerTask hand the same value back as the future's result.
		final Message message = handler.obtainMessage(MESSAGE_POST_RESULT, new TaskMessage(this, result));
		message.sendToTarget();
		return result;
	}

	/**
	 * 后台方法没有开始执行时（例如任务被提前取消），仍投递结果
	 */
	void postResultIfNotInvoked(Object result) {
		if (!taskStarted.get()) {
			postResult(result);
		}
	}

	private static final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			final TaskMessage message = (TaskMessage) msg.obj;

			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// Cancellation is checked at delivery, so a cancel() made after doInBackground
				// returned, but before this message is handled, still routes to onCancelled.
				if (message.task.future.isCancelled()) {
					message.task.onCancelled();
				} else {
					message.task.onPostExecute(message.data[0]);
				}
				message.task.status = Status.FINISHED;
				return;
			case MESSAGE_POST_PROGRESS:
				HttpAsyncTask.onProgressUpdate();
				return;
			default:
				return;
			}
		}
	}

	private static final class TaskMessage {
		final HttpAsyncTask task;
		final Object[] data;

		TaskMessage(HttpAsyncTask task, Object... data) {
			this.task = task;
			this.data = data;
		}
	}

	abstract static class Worker implements Callable {
		Object[] params;

	}
}
