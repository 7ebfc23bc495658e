/*
 * Bridges HttpTask lifecycle hooks to an HttpTaskCallback, tagging each event with the task's
 * request id. It keeps the owning manager's task map current: the task registers itself when it
 * begins and unregisters after failure, success or abort.
 */
package com.jalrovan.tdmap.httpBase;

import android.content.Context;

final class CallbackHttpTask extends HttpTask
{
	final HttpTaskCallback callback;
	final HttpTaskManager manager;

	CallbackHttpTask(HttpTaskManager manager, Context context,
			HttpTaskCallback callback)
	{
		super(context);
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected final void onError(int errorType)
	{
		callback.onHttpTaskFailed(getRequestId(), errorType);
		manager.tasks.remove(getRequestId());
	}

	@Override
	protected final void onResponseInBackground(HttpTaskResponse response)
	{
		callback.onHttpTaskResponseInBackground(getRequestId(), response);
	}

	@Override
	protected final void onSuccess(HttpTaskResponse response)
	{
		callback.onHttpTaskSuccess(getRequestId(), response);
		manager.tasks.remove(getRequestId());
	}

	@Override
	protected final void onBegin()
	{
		// Registered here so HttpTaskManager.cancelTask and isRunning can find the task by its id
		// until a later hook removes it.
		manager.tasks.put(getRequestId(), this);
		callback.onHttpTaskPre(getRequestId());
	}

	@Override
	protected final void onAborted()
	{
		callback.onHttpTaskAborted(getRequestId());
		manager.tasks.remove(getRequestId());
	}
}
