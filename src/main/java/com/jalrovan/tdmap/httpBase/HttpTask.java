/*
 * Runs one HTTP request per task object on top of HttpAsyncTask. start builds a GET or POST shell,
 * and doInBackground fills it from HttpTaskParams and runs it through a static HttpTaskClient that
 * all tasks share. The result is written into the caller's HttpTaskResponse, and failures become
 * an error code that onPostExecute reads to choose onSuccess or onError. onPreExecute maps to
 * onBegin and onCancelled to onAborted, so subclasses override only the empty hooks.
 */
package com.jalrovan.tdmap.httpBase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpTask extends HttpAsyncTask
{
	private static String TAG = HttpTask.class.getSimpleName();
	/**
	 * Shared by every task; the constructor recreates it only when it is absent or released.
	 */
	private static HttpTaskClient sharedClient;

	private Context context;
	private int requestId;
	private HttpUriRequest request;
	/**
	 * 0 means success; executeRequest sets 1 for no network, 2 for a connect timeout and 3 for any
	 * other exception.
	 */
	private int errorCode = 0;

	public HttpTask(Context context)
	{
		this.context = context;
		if (sharedClient == null || sharedClient.isReleased())
		{
			sharedClient = HttpTaskClient.create();
		}
	}

	private HttpTaskResponse executeRequest(Object... params)
	{
		// Relies on start passing the params first and the response second.
		HttpTaskParams param = (HttpTaskParams) params[0];
		HttpTaskResponse response = (HttpTaskResponse) params[1];
		try
		{
			// 当前网络是否打开
			ConnectivityManager connMgr;
			NetworkInfo network;
			connMgr = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			network = connMgr.getActiveNetworkInfo();
			// Checked before any I/O, so a device without an active, available network fails at
			// once with error code 1.
			if (network == null || !network.isAvailable())
			{
				throw new NetworkDisabledException();
			}

			// Execute request and get http response
			if (response instanceof HttpTaskTextResponse)
			{
				RequestBuilder.applyToRequest(param, request);
				String result = sharedClient.executeForString(request);
				((HttpTaskTextResponse) response).setDataFromText(result);
			}
			else if (response instanceof HttpTaskJsonResponse)
			{
				RequestBuilder.applyToRequest(param, request);
				String result = sharedClient.executeForString(request);
				((HttpTaskJsonResponse) response).setDataFromJson(result);
			}
			else if (response instanceof HttpTaskByteResponse)
			{
				RequestBuilder.applyToRequest(param, request);
				byte[] result = sharedClient.executeForBytes(request);
				((HttpTaskByteResponse) response).setDataFromBytes(result);
			}
			else if (response instanceof HttpTaskStreamResponse)
			{
				RequestBuilder.applyToRequest(param, request);
				// Stream responses receive their data through StreamResponseCallback rather than
				// through a return value.
				sharedClient.executeForStream(request,
						new StreamResponseCallback(this, response));
			}
			else
			{
				sharedClient.execute(request);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (e instanceof NetworkDisabledException)
			{
				errorCode = 1;
			}
			else if (e instanceof ConnectTimeoutException)
			{
				errorCode = 2;
			}
			else
			{
				errorCode = 3;
			}
			// Still returned so onPostExecute has its result; the nonzero errorCode sends control
			// to onError.
			return response;
		}
		// A cancelled task skips response parsing.
		if (!isCancelled())
		{
			onResponseInBackground(response);// 响应解析
		}
		return response;
	}

	/**
	 * Begin to request
	 */
	public final HttpTask start(int requestId, HttpTaskParams params,
			HttpTaskResponse response)
	{
		this.requestId = requestId;
		// build the request
		if (params.isGet())
		{
			// The request type must match getMethod, because RequestBuilder casts it to HttpGet
			// for method 0 and to HttpPost otherwise.
			request = new HttpGet();
		}
		else
		{
			request = new HttpPost();

		}

		super.execute(params, response);
		return this;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return executeRequest(params);
	}

	protected void onError(int errorType)
	{
	}

	protected void onResponseInBackground(HttpTaskResponse response)
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		HttpTaskResponse response = (HttpTaskResponse) result;
		if (errorCode == 0)
		{
			// 请求成功
			onSuccess(response);
		}
		else
		{
			// 请求失败
			onError(errorCode);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		onBegin();
	}

	protected void onBegin()
	{

	}

	protected void onSuccess(HttpTaskResponse response)
	{

	}

	@Override
	protected final void onCancelled()
	{
		onAborted();
	}

	protected void onAborted()
	{

	}

	/**
	 * Aborts the underlying request first, then cancels the task; an abort failure is only logged
	 * and does not stop the cancel.
	 */
	public final void abort()
	{
		try
		{
			if (request != null)
			{
				request.abort();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.cancel();
	}

	public final boolean isRunning()
	{
		return getStatus() == Status.RUNNING;
	}

	public final int getRequestId()
	{
		return requestId;
	}
}
