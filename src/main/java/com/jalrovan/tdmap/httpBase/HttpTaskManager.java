/*
 * Tracks in-flight HTTP tasks by integer request id and starts them with a callback. A task enters
 * the map when it begins and leaves on success, error or abort.
 */
package com.jalrovan.tdmap.httpBase;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HttpTaskManager
{
	/**
	 * Keys are boxed request ids and values are CallbackHttpTask instances; CallbackHttpTask adds
	 * and removes entries directly.
	 */
	Map tasks;
	private Context context;

	public HttpTaskManager(Context context)
	{
		this.context = context;
		tasks = new HashMap();
	}

	private boolean hasNoTasks()
	{
		return tasks.isEmpty();
	}

	public final void cancelAll()
	{
		if (!hasNoTasks())
		{
			Iterator iterator = tasks.values().iterator();
			while (iterator.hasNext())
			{
				((HttpTask) iterator.next()).abort();
			}

		}
	}

	public final void cancelTask(int requestId)
	{
		if (!hasNoTasks())
		{
			HttpTask t = (HttpTask) tasks.get(requestId);
			if (null != t)
			{
				t.abort();
			}
		}
	}

	public final boolean execute(int requestId, HttpTaskParams params,
			HttpTaskResponse response, HttpTaskCallback callback)
	{
		// A call whose id belongs to a task that is still running is refused and returns false.
		if (isRunning(requestId))
		{
			return false;
		}
		CallbackHttpTask task = new CallbackHttpTask(this, context, callback);
		task.start(requestId, params, response);
		return true;
	}

	public final boolean isRunning(int requestId)
	{
		if (hasNoTasks())
		{
			return false;
		}
		HttpTask task = (HttpTask) tasks.get(requestId);
		return task == null ? false : task.isRunning();

	}
}
